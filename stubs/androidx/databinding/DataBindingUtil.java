// Stand-in for the data-binding runtime's DataBindingUtil (not served by a registry here, and no
// data-binding compiler runs): sets an activity's layout and binds the view it inflated through
// androidx.databinding.DataBinderMapperImpl, the mapper the generator would write (see
// DataBinderMapper), loaded by name on first use.
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final String MAPPER = "androidx.databinding.DataBinderMapperImpl";
    private static DataBinderMapper mapper;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) mapper().getDataBinder(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    private static synchronized DataBinderMapper mapper() {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName(MAPPER).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(MAPPER + " is missing: it maps each bound layout to its binding class", e);
            }
        }
        return mapper;
    }
}
