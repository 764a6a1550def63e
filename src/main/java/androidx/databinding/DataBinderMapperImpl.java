package androidx.databinding;

import android.view.View;

import app.ui.main.binding.ActivityMainBinding;
import core.view.layout.binding.ActivityCommonSigninAndProfileBinding;

import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Maps each bound layout to its binding class, as the data-binding generator would write it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.activity_main)
            return new ActivityMainBinding(view);
        if (layoutId == R.layout.activity_common_signin_and_profile)
            return new ActivityCommonSigninAndProfileBinding(view);
        return null;
    }
}
