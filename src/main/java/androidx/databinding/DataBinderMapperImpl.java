package androidx.databinding;

import android.view.View;

import com.zalvitor.taxidriver.turul.orderapp.R;

import core.view.layout.binding.ActivityCommonSigninAndProfileBinding;

/**
 * The app's bound layouts and their binding classes, as the data-binding generator writes it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_common_signin_and_profile:
                return new ActivityCommonSigninAndProfileBinding(view);
        }
        return null;
    }
}
