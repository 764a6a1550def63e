/*
 * Hosts the sign-in and profile navigation graphs in one activity. The graph is chosen at start
 * from an int resource id that the launching intent carries under key_nav. The public navigate
 * methods all go through the NavController set up in onCreate, so they must not run before
 * onCreate. A destination listener hides the bottom navigation bar on the help/terms screen and
 * shows it on every other destination.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.ui.NavigationUI;

import core.view.layout.binding.ActivityCommonSigninAndProfileBinding;

import com.zalvitor.taxidriver.orderapp.gson.element.GsonDescription;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class ActivityCommonSigninAndProfile extends BaseActivity {
    private ActivityCommonSigninAndProfileBinding binding;
    private NavController navController;

    /**
     * Puts the description object under key_data and its title as a plain string under key_title.
     * description must be non-null, or reading its title throws.
     */
    public void openHelpTerm(GsonDescription description){
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.key_title), description.title);
        bundle.putSerializable(getString(R.string.key_data), description);
        navController.navigate(R.id.nav_fragment_help_term, bundle);
    }

    public void navigateToCreateProfile(){
        Bundle bundle = new Bundle();
        // Supplies the profile graph id under key_nav, the same key onCreate reads to choose a
        // graph. This activity is finished right after the navigate call.
        bundle.putInt(getString(R.string.key_nav), R.navigation.nav_graph_profile);
        navController.navigate(R.id.createProfile, bundle);
        finish();
    }

    public void navigateToSmsVerification(Bundle bundle){
        navController.navigate(R.id.smsVerificationFragment, bundle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_common_signin_and_profile);
        setSupportActionBar(binding.toolbar);

        navController = androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment_signin_and_profile);
        // getExtras() must be non-null here. If key_nav is missing, getInt returns 0, which is not
        // a graph resource id.
        navController.setGraph(getIntent().getExtras().getInt(getString(R.string.key_nav)));
        NavigationUI.setupActionBarWithNavController(this, navController);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController navController, NavDestination destination, Bundle bundle) {
                // hiding the bottom navigation bar on the help/terms fragment
                int visible = destination.getId() == R.id.nav_fragment_help_term ? View.GONE : View.VISIBLE;
                binding.bottomNavigation.setVisibility(visible);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Lets the toolbar up arrow pop the nav back stack, and returns false when there is
        // nothing to pop.
        return navController.navigateUp();
    }
}
