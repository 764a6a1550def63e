/*
 * Holds direct references to the views of the main screen's layout, looked up once by id when the
 * binding is built from the inflated root view. Callers then reach each view through a public
 * final field instead of searching the view tree again.
 */
package app.ui.main.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The binding of activity_main, written as the data-binding generator would write it.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final TextView alertBar;
    public final FrameLayout bottomSheet;
    public final FrameLayout content;
    public final DrawerLayout drawerLayout;
    public final FrameLayout infoPanel;
    public final NavigationView navView;
    /**
     * Typed only as View, so callers must cast to use anything beyond the View API.
     */
    public final View paymentPanel;
    public final View pollingSheet;
    public final ProgressBar progressBar;
    public final View progressOverlay;
    public final Toolbar toolbar;

    public ActivityMainBinding(View root) {
        super(root);
        // Each lookup searches the tree under root; an id missing from the layout leaves its field
        // null instead of failing here.
        alertBar = root.findViewById(R.id.alertBar);
        bottomSheet = root.findViewById(R.id.bottomSheet);
        content = root.findViewById(R.id.content);
        // The root itself is the drawer, so the layout's outermost element must stay a
        // DrawerLayout or this cast throws ClassCastException.
        drawerLayout = (DrawerLayout) root;
        infoPanel = root.findViewById(R.id.infoPanel);
        navView = root.findViewById(R.id.navView);
        paymentPanel = root.findViewById(R.id.paymentPanel);
        pollingSheet = root.findViewById(R.id.pollingSheet);
        progressBar = root.findViewById(R.id.progressBar);
        progressOverlay = root.findViewById(R.id.progressOverlay);
        toolbar = root.findViewById(R.id.toolbar);
    }
}
