// Stand-in for the data-binding runtime's DataBinderMapper (not served by a registry here, and no
// data-binding compiler runs): maps a layout to its binding class. The generator would write the
// one subclass, androidx.databinding.DataBinderMapperImpl (public, no-argument constructor);
// here it is written by hand, with a case per bound layout. Unlike the real one, it takes no
// DataBindingComponent.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for the view inflated from layoutId, or null if that layout is not bound. */
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);
}
