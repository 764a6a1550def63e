/*
 * Holds the bottom navigation and toolbar of the sign-in and profile layout, each looked up once
 * by id in the root view given to the constructor.
 */
package core.view.layout.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The binding of activity_common_signin_and_profile, as the data-binding generator writes it.
 */
public class ActivityCommonSigninAndProfileBinding extends ViewDataBinding {
    public final BottomNavigationView bottomNavigation;
    public final Toolbar toolbar;

    public ActivityCommonSigninAndProfileBinding(View root) {
        super(root);
        // findViewById gives null when the root lacks that id, and the field then stays null.
        this.bottomNavigation = root.findViewById(R.id.bottomNavigation);
        this.toolbar = root.findViewById(R.id.toolbar);
    }
}
