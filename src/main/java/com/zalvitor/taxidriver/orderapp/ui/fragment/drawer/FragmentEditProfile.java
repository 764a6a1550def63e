/*
 * Lets the user edit their profile and send it to the server. The form starts from the values held
 * by FeatureFlags; text watchers and switch listeners recompute whether Save is enabled by
 * comparing the form with those stored values, and the network-availability LiveData of
 * OrderStateViewModel enables or disables every control. A gallery image or an avatar loaded from
 * a Facebook profile sets avatarBitmap, which counts as a change and is Base64-encoded into the
 * ProfileRequest on save. The stored values, the avatar file and the main activity are updated
 * only after the server replies. Logout asks for confirmation, calls the API, clears app data and
 * restarts from the splash screen.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.viewmodel.shared.OrderStateViewModel;
import com.zalvitor.taxidriver.orderapp.fragment.SignUpFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileRequest;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileSettings;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.SplashScreenActivity;
import com.zalvitor.taxidriver.orderapp.presentation.adapter.LanguageAdapter;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.orderapp.util.ImageUtils;
import com.zalvitor.taxidriver.orderapp.util.LocaleHelper;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;

import core.debug.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * Edit-profile screen: name, last name and email fields, avatar, email and notification switches,
 * language spinner, Facebook import and logout.
 */
public class FragmentEditProfile extends SignUpFragment implements View.OnClickListener, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, TextWatcher {
    // UI references.
    private SwitchCompat emailSwitch;
    private SwitchCompat notificationSwitch;
    private View photoLayout;
    private View facebookButton;
    private View logoutButton;
    private View saveButton;

    /**
     * Created in onCreate and checked first in onActivityResult, so Facebook login results are
     * consumed there before the image-pick request code is looked at.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; attaching the view is left to the fragment framework.
        return inflater.inflate(R.layout.fragment_edit_profile, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ends any current Facebook login session before the screen is used.
        LoginManager.getInstance().logOut();

        // Set up the profile form.
        nameInput = (EditText) view.findViewById(R.id.edtFirstName);
        lastNameInput = (EditText) view.findViewById(R.id.edtSurName);
        emailInput = (EditText) view.findViewById(R.id.edtEmail);

        avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
        emailSwitch = (SwitchCompat) view.findViewById(R.id.switchEmail);
        notificationSwitch = (SwitchCompat) view.findViewById(R.id.switchNotification);
        facebookButton = view.findViewById(R.id.btnFacebook);
        logoutButton = view.findViewById(R.id.btnLogout);
        saveButton = view.findViewById(R.id.tvButtonSave);

        logoutButton.setOnClickListener((e) ->confirmLogout());

        photoLayout = view.findViewById(R.id.rlPhoto);

        // Enable or disable the controls whenever the order state changes
        OrderStateViewModel orderState = ((ActivityMain)getActivity()).obtainViewModel(OrderStateViewModel.class);
        // Network availability drives setControlsEnabled; observing with the view lifecycle owner
        // stops updates once this view is destroyed.
        orderState.getNetworkAvailable().observe(getViewLifecycleOwner(), (v) ->setControlsEnabled(v));

        // The form starts from the stored profile values, which hasChanges later compares against.
        // These are set before the text watchers are attached below, so filling them does not run
        // updateSaveButton.
        nameInput.setText(FeatureFlags.getFirstName());
        lastNameInput.setText(FeatureFlags.getLastName());
        emailInput.setText(FeatureFlags.getEmail());

        facebookButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);

        ((EditText) view.findViewById(R.id.edtPhone)).setText(FeatureFlags.getPhone());

        // Spinner element
        TextView tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
        final Spinner spLanguage = (Spinner) view.findViewById(R.id.spLanguage);

        LanguageAdapter languageAdapter = new LanguageAdapter(com.facebook.FacebookSdk.getApplicationContext());
        spLanguage.setAdapter(languageAdapter);
        // The tag holds the language code currently in effect. It is set here together with a
        // non-animated selection, so the listener below can tell the selection callback for this
        // initial position apart from a real user choice.
        if (spLanguage.getTag() == null) {
            // Position of the saved locale language in the adapter. The same index is used into
            // the languages string array, so both must list languages in the same order.
            int languageCurrent = languageAdapter.findPosition(LocaleHelper.getLanguage(getActivity()));

            spLanguage.setSelection(languageCurrent, false);
            tvLanguage.setText(getResources().getStringArray(R.array.languages)[languageCurrent]);

            spLanguage.setTag(spLanguage.getItemAtPosition(languageCurrent));
        }
        spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String language = (String) spLanguage.getItemAtPosition(position);
                DebugLog.debug("onItemSelected: " + language);

                tvLanguage.setText(getResources().getStringArray(R.array.languages)[position]);

                // Three cases. With no tag yet, the choice is only recorded. A choice that differs
                // from the tag stores the new language and recreates the activity so resources
                // reload in that locale. A choice equal to the tag, such as the callback for the
                // initial selection, does nothing.
                if (spLanguage.getTag() == null) {
                    spLanguage.setTag(language);
                    DebugLog.debug("onItemSelected: recreate skip.");
                } else if (false == language.equals(spLanguage.getTag())) {
                    DebugLog.debug("onItemSelected: recreate");
                    LocaleHelper.setLanguage(getActivity(), language);

                    requireActivity().recreate();
                } else {
                    DebugLog.debug("onItemSelected: recreate skip..");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Switches are restored before their listeners are attached, so setting them here does not
        // run updateSaveButton.
        emailSwitch.setChecked(FeatureFlags.isEmailEnabled());
        notificationSwitch.setChecked(FeatureFlags.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener((a, b) ->updateSaveButton());
        emailSwitch.setOnCheckedChangeListener((a, b) ->updateSaveButton());

        lastNameInput.addTextChangedListener(this);
        nameInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);

        saveButton.setOnClickListener((e) ->saveChanges());

        // Shows an avatar saved by an earlier successful save in place of the add-photo hint.
        // avatarBitmap stays null, so displaying it does not count as a change.
        File avatar = App.getAvatarFile();
        if (avatar.exists()) {
            view.findViewById(R.id.tvAddPhoto).setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageBitmap(App.getAvatarBitmap());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onActivityResult forwards activity results to it. Registering it routes Facebook
        // login results to onSuccess, onCancel and onError.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    /**
     * Builds a ProfileRequest from the form and sends it. The avatar field is filled only when a
     * new image was picked or loaded (avatarBitmap non-null); otherwise null is sent for it.
     */
    private void saveChanges() {
        String avatar = null;
        Bitmap image = null;

        if (null != avatarBitmap) {
            try {
                // Prefers the bitmap actually shown in avatarView. A BitmapDrawable gives it
                // directly; any other drawable is drawn onto a new ARGB_8888 bitmap of its
                // intrinsic size. If that throws, for example for a drawable with no intrinsic
                // size where width or height is -1, a copy of avatarBitmap is used instead.
                if (avatarView.getDrawable() instanceof BitmapDrawable) {
                    image = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
                } else {
                    Drawable drawable = avatarView.getDrawable();
                    image = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    drawable.draw(canvas);
                }
            } catch (Exception e) {
                DebugLog.exception(e, "saveChanges");
                image = MapUtils.copyBitmap(avatarBitmap);
            }

            // The compressed bytes are sent as a Base64 string with DEFAULT flags, which adds line
            // breaks to the encoded text.
            ByteArrayOutputStream outputStream = MapUtils.compressBitmap(image);

            avatar = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        }

        // Final copy for the response callback, so the bitmap saved and displayed afterwards is
        // the one that was uploaded.
        final Bitmap finalBitmap = image;

        ProfileRequest request = new ProfileRequest(nameInput.getText().toString(), lastNameInput.getText().toString(),
                emailInput.getText().toString(), FeatureFlags.getPhone(), avatar,
                new ProfileSettings(notificationSwitch.isChecked(), emailSwitch.isChecked()));

        ApiClient.updateProfile(request, new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                // When verifyRide returns true the callback stops here, and no stored value or
                // avatar is updated.
                if (verifyRide(response)) {
                    return;
                }

                // Stored values change only here, after the server replied, so hasChanges keeps
                // reporting the edit until then.
                FeatureFlags.setNotificationEnabled(notificationSwitch.isChecked());
                FeatureFlags.setEmailEnabled(emailSwitch.isChecked());
                FeatureFlags.setEmail(emailInput.getText().toString());
                FeatureFlags.setFirstName(nameInput.getText().toString());
                FeatureFlags.setLastName(lastNameInput.getText().toString());

                ActivityMain activityMain = (ActivityMain) getActivity();

                activityMain.loadUserProfile();

                // The avatar is written to the same file that onViewCreated reads, and then handed
                // to the main activity.
                if (null != finalBitmap) {
                    ImageUtils.saveBitmap(finalBitmap, App.getAvatarFile());

                    ActivityMain.updateAvatar((ActivityMain) getActivity(), finalBitmap);
                }

                activityMain.navigation.refresh();
            }
        }, this::handleError);
    }

    /**
     * Save is enabled only when the form differs from the stored values, passes isFormValid, and
     * the network is reported available.
     */
    private void updateSaveButton() {
        boolean visible = hasChanges() && isFormValid() &&
                ((ActivityMain)getActivity()).obtainViewModel(OrderStateViewModel.class).getNetworkAvailable().getValue();

        MapUtils.setViewEnabled(saveButton, visible);
    }

    /**
     * Logs out on the server. On success, local data is cleared and the splash screen replaces
     * this activity, right away or after the user dismisses the server message when the response
     * carries one. On failure, only the message is shown and no local data is cleared.
     */
    private void logout() {
        ApiClient.logoutUser(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                if (verifyRideAndNavigate(response, false)) {
                    return;
                }

                if (response.getStatus().isSuccess()) {
                    App.clearData();

                    if (response.getAlerts().hasAlerts()) {
                        getBaseActivity().showResponseMessage(response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With a server message, the splash screen is started, and this
                                // activity finished, when the user dismisses it.
                                startActivity(new Intent(getActivity(), SplashScreenActivity.class));

                                getActivity().finish();
                            }
                        });
                    } else {
                        startActivity(new Intent(getActivity(), SplashScreenActivity.class));

                        getActivity().finish();
                    }
                } else {
                    DebugLog.error("not ok");

                    getBaseActivity().showMessage(response.getMessage());
                }
            }
        }, this::handleError);
    }

    /**
     * Any single difference makes this true: a newly picked or loaded avatar, either switch, or
     * any text field against its stored value. TextUtils.equals compares the Editable by content,
     * so typing into a name and deleting back to the stored text counts as no change.
     */
    private boolean hasChanges() {
        return avatarBitmap != null
                || emailSwitch.isChecked() != FeatureFlags.isEmailEnabled()
                || notificationSwitch.isChecked() != FeatureFlags.isNotificationEnabled()
                || !TextUtils.equals(emailInput.getText(), FeatureFlags.getEmail())
                || !TextUtils.equals(lastNameInput.getText(), FeatureFlags.getLastName())
                || !TextUtils.equals(nameInput.getText(), FeatureFlags.getFirstName());
    }

    private void setLoading(boolean b) {
    }

    /**
     * Runs on every order-state change and switches all editable controls together. Save
     * additionally needs pending changes and a valid form.
     */
    private void setControlsEnabled(Boolean b) {
        nameInput.setEnabled(b);
        lastNameInput.setEnabled(b);
        emailInput.setEnabled(b);
        photoLayout.setEnabled(b);
        emailSwitch.setEnabled(b);
        notificationSwitch.setEnabled(b);
        logoutButton.setEnabled(b);

        // Save still needs a change and a valid form, as in updateSaveButton, but takes network
        // availability from the passed flag instead of reading the LiveData.
        MapUtils.setViewEnabled(saveButton, b && hasChanges() && isFormValid());
        // The Facebook button gets its own enabled styling based on a colour resource.
        MapUtils.setButtonEnabled(facebookButton, b, R.color.colorButtonFacebook);
    }

    @Override
    public void onClick(View view) {
        // Only the photo area and the Facebook button are routed here; the other buttons use their
        // own lambdas.
        switch (view.getId()) {
            case R.id.rlPhoto:
                // Request code 3 must match the check in onActivityResult.
                startActivityForResult(ImageUtils.createPickImageIntent(getActivity()), 3);
                break;

            case R.id.btnFacebook:
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                // permissions is inherited. The login result comes back through onActivityResult
                // into callbackManager, then onSuccess, onCancel or onError.
                loginManager.logInWithReadPermissions(this, permissions);
                break;
        }
    }

    private void confirmLogout() {
        // Only OK runs logout; Cancel has no listener and just closes the dialog.
        activity.showDialogWithResources(0, R.string.message_logout, android.R.string.cancel, null,
            android.R.string.ok, (dialogInterface, i) ->logout());
    }

    /**
     * Shared by all three text fields, so Save is re-evaluated after each edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSaveButton();
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        DebugLog.info("onSuccess onCompleted" + response.toString());

        try {
            UserProfile profile = FormatUtils.parseUserProfile(new JSONObject(response.getRawResponse()));

            nameInput.setText(profile.getFirstName());
            lastNameInput.setText(profile.getLastName());
            emailInput.setText(profile.getEmail());
            loadAvatar(Uri.parse(profile.getAvatarUrl()));

            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setLoading(false);
    }

    /**
     * Glide decodes the path part of the URI as a local file into avatarView. avatarBitmap is set
     * only in onResourceReady, so saveChanges and hasChanges see the new avatar only after loading
     * finishes; a failed load leaves it as it was.
     */
    private void loadAvatar(Uri uri) {
        Glide.with(this)
            .asBitmap()
            .load(new File(uri.getPath()))
            .into(new BitmapImageViewTarget(avatarView) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    DebugLog.error("Load failed");
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);

                    avatarView.setVisibility(View.VISIBLE);
                    avatarBitmap = resource;
                }
            });
    }

    @Override
    public void onCancel() {
        DebugLog.debug("onCancel");
        setLoading(false);
    }

    /**
     * Requests the Facebook profile with the new access token.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        DebugLog.debug("loginResult=" + loginResult);
        AccessToken accessToken = loginResult.getAccessToken();
        if (null == accessToken) {
            DebugLog.error("NULL accessToken");
            setLoading(false);
            return;
        }
        DebugLog.debug("accessToken=" + accessToken.getToken());
        // The Graph response arrives in onCompleted, since this fragment is passed as the
        // callback.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, this);

        Bundle parameters = new Bundle();
        // Fields requested from the profile endpoint.
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onError(FacebookException exception) {
        DebugLog.error("onError " + exception);

        setLoading(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // callbackManager sees the result first. Only when it does not consume the result is
        // request code 3 checked for a picked image.
        if (false == callbackManager.onActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                requireView().findViewById(R.id.tvAddPhoto).setVisibility(View.INVISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                // The picked image becomes avatarBitmap, which makes hasChanges true and is what
                // saveChanges uploads.
                avatarBitmap = ImageUtils.getImageFromResult(getActivity(), resultCode, data);
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
