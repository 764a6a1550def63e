// Stand-in for the data-binding runtime's ViewDataBinding (not served by a registry here, and no
// data-binding compiler runs): the base of a binding class, holding the root view of its layout.
// Binding classes are written by hand as the generator would write them: fields for the views,
// found in the root, and a constructor calling super(root).
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
