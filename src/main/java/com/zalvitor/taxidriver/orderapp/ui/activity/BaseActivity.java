/*
 * Common base for the app's activities. It applies LocaleHelper to the context, tracks network
 * connectivity with Merlin into the activity-scoped OrderStateViewModel, offers location helpers,
 * and shows dialogs, toasts and server messages. onCreate creates the Merlin instance, the
 * connectivity checker and the fused location client. onStart binds Merlin and registers for
 * connect and disconnect callbacks, and onStop unbinds it. Server responses pass through
 * processResponse, whose true result tells callers to stop. Their messages go to
 * showResponseMessage, which picks a dialog, a toast or nothing by message type. All dialog
 * helpers end in showDialog.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModel;

import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationRequest;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.GsonMessage;
import com.zalvitor.taxidriver.orderapp.viewmodel.shared.OrderStateViewModel;
import com.zalvitor.taxidriver.orderapp.util.LocaleHelper;
import com.zalvitor.taxidriver.turul.orderapp.R;
import com.novoda.merlin.Connectable;
import com.novoda.merlin.MerlinBuilder;
import com.novoda.merlin.MerlinsBeard;

import core.debug.log.DebugLog;

public abstract class BaseActivity extends AppCompatActivity implements Connectable, com.novoda.merlin.Disconnectable {
    /**
     * Set in onCreate, so requestLocationUpdates must not be called before onCreate.
     */
    public com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    final String simpleClassName = this.getClass().getSimpleName();

    private com.novoda.merlin.Merlin merlin;
    private MerlinsBeard connectivityChecker;

    /**
     * Returns the GPS state immediately. When GPS is off it also shows a dialog whose yes button
     * opens the system location settings with request code 183, so a false return does not reflect
     * what the user then does there.
     */
    public boolean checkGpsEnabled(){
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            showDialogWithResources(0, R.string.message_location_off, android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            },R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 183);
                        }
                    });
        }

        return gps_enabled;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(com.google.android.gms.location.LocationCallback listener) {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Updates are delivered on the Looper of the calling thread, so that thread must have one.
        fusedLocationClient.requestLocationUpdates( request, listener, Looper.myLooper());
    }

    public <T extends ViewModel> T obtainViewModel(Class<T> viewModelClass) {
        // Scoped to this activity, so calls with the same class return the same instance for the
        // activity's lifetime. The factory gives the model access to saved state.
        return androidx.lifecycle.ViewModelProviders.of(this, new SavedStateViewModelFactory(App.getInstance(), this)).get(viewModelClass);
    }

    public OrderStateViewModel getSharedViewModel(){
        return obtainViewModel(OrderStateViewModel.class);
    }

    void setLayoutNoLimits(){
        // Lets the window content extend past the screen decor. SplashScreenActivity calls this
        // before setting its layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void ignoreStrings(String ... strings){}

    public void showDialogWithResources(int title, int message, int positiveButtonCaption, DialogInterface.OnClickListener positiveListener,
                                        int negativeButtonCaption, DialogInterface.OnClickListener negativeListener){
        // A resource id of 0 becomes null. showDialog then skips a null caption, so that button is
        // left out.
        showDialog((title  == 0 ? null : getString(title)),
                (message  == 0 ? null : getString(message)),
                (positiveButtonCaption  == 0 ? null : getString(positiveButtonCaption)),
                positiveListener,
                (negativeButtonCaption  == 0 ? null : getString(negativeButtonCaption)),
                negativeListener, null, null);

    }

    public void showOneButtonDialog(int title, int message, String positiveButtonCaption, DialogInterface.OnClickListener positiveListener){
        // Puts the caption in the second caption slot, which showDialog places on the dialog's
        // positive button and colors red.
        showTwoButtonDialog(title, message, null, null,
                positiveButtonCaption, positiveListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context comes from LocaleHelper.onAttach, so this activity's resources resolve
        // through whatever context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void showTwoButtonDialog(int title, int message, String positiveButtonCaption, DialogInterface.OnClickListener positiveListener,
                                    String negativeButtonCaption, DialogInterface.OnClickListener negativeListener){
        // message must be a real resource id. Unlike title, 0 is not mapped to null, and
        // getString(0) throws.
        showDialog((title  == 0 ? null : getString(title)), getString(message),
                positiveButtonCaption, positiveListener, negativeButtonCaption, negativeListener, null, null);
    }

    public void showStringDialog(String title, String message, String positiveButtonCaption, DialogInterface.OnClickListener positiveListener){
        // As in showOneButtonDialog, the single caption goes in the second slot and ends up on the
        // positive button.
        showDialog(title, message,
                null, null, positiveButtonCaption, positiveListener, null, null);
    }

    public void showDialog(String title, String message, String positiveButtonCaption, DialogInterface.OnClickListener positiveListener,
                           String negativeButtonCaption, DialogInterface.OnClickListener negativeListener,
                           String neutralButtonCaption, DialogInterface.OnClickListener neutralListener){
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setMessage(message);
        // The first caption pair goes on the dialog's negative button and the second pair on its
        // positive button. Each button is added only when its caption is non-empty.
        if(!TextUtils.isEmpty(positiveButtonCaption))
            alertDialogBuilder.setNegativeButton(positiveButtonCaption, positiveListener);
        if(!TextUtils.isEmpty(negativeButtonCaption))
            alertDialogBuilder.setPositiveButton(negativeButtonCaption, negativeListener);
        if(!TextUtils.isEmpty(neutralButtonCaption))
            alertDialogBuilder.setNeutralButton(neutralButtonCaption, neutralListener);

        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Colors are set after show(), because the buttons are only available once the dialog
        // exists. The negative button is gray and the positive button red.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    public boolean checkResponse(ApiResponse response){
        // A true result tells the caller to stop handling the response.
        return processResponse(response, true);
    }

    public void onRequestError(VolleyError error) {
        // Uses the HTTP status code when a network response exists, for example "500", and
        // otherwise the exception message. String.valueOf turns a null message into "null".
        showToast(getString(R.string.error_request, error.networkResponse == null
                ? String.valueOf(error.getMessage()) : String.valueOf(error.networkResponse.statusCode)));
    }

    public boolean processResponse(ApiResponse response, boolean enableButton){
        // Returns true, meaning stop, when the activity is finishing or the response is invalid.
        // Otherwise it shows the response message and returns false.
        if (isFinishing())
            return true;

        if (!response.isValid()) {
            return true;
        }

        showMessage(response.getMessage());
        return false;
    }

    public void showMessage(GsonMessage message){
        showResponseMessage(message, null);
    }


    public void showResponseMessage(GsonMessage message, DialogInterface.OnClickListener positiveListener){
        if (message == null)
            return;

        // A message missing its text or its type is logged and not shown.
        if (TextUtils.isEmpty(message.text) || TextUtils.isEmpty(message.type)) {
            DebugLog.error("showMessage: " + message);
            return;
        }

        switch (message.type) {
            case "CONFIRM":
                // OK is passed in the second slot, so it becomes the dialog's positive button
                // carrying positiveListener.
                showDialog(message.title, message.text,
                        null, null,
                        getString(android.R.string.ok), positiveListener,
                        null, null);
                break;
            case "DEVELOPER":
                // developer messages are not shown to the user
                break;
            case "TOAST":
                showToast(message.text);
                break;
            default:
                DebugLog.error("showMessage: type error: " + message.type);
                break;
        }
    }


    public void showToastRes(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * onConnect and onDisconnect post to the UI thread before writing to the shared view model, so the write always
     * happens on the UI thread whichever thread calls them.
     */
    @Override
    public void onConnect(){
        runOnUiThread(() -> getSharedViewModel().setNetworkAvailable(true));
    }


    @Override
    public void onDisconnect() {
        runOnUiThread(() -> getSharedViewModel().setNetworkAvailable(false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Merlin Configurations
        if (merlin == null) {
            MerlinBuilder builder = new com.novoda.merlin.Merlin.Builder();
            builder.withConnectableCallbacks();
            builder.withDisconnectableCallbacks();

            merlin = builder.build(this);
        }

        connectivityChecker = new MerlinsBeard.Builder().build(this);
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        merlin.bind();

        // The offline state is written directly when this check finds no connection. In this class
        // the online state is set only by onConnect.
        if (!connectivityChecker.isConnected())
            getSharedViewModel().setNetworkAvailable(false);

        // Registration follows bind(). From here Merlin delivers onConnect and onDisconnect until
        // onStop unbinds it.
        merlin.registerConnectable(this);
        merlin.registerDisconnectable(this);
    }

    @Override
    protected void onStop() {
        // merlin.unbind() runs before super.onStop(), paired with the merlin.bind() call in onStart.
        merlin.unbind();
        super.onStop();
    }


}
