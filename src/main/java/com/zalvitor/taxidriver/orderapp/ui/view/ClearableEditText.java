/*
 * Captures the end compound drawable from the layout once, then puts it in or takes it out of the
 * end slot as text appears or disappears. A touch released over the icon's area clears the text
 * and notifies the Listener, and the normal EditText handling never sees it.
 */
package com.zalvitor.taxidriver.orderapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText whose end drawable (set in the layout) is a clear icon: shown while there is text,
 * a tap on it empties the text and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText {
    public interface Listener {
        void onCleared();
    }

    private final Drawable clearIcon;
    private Listener listener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Saved before hiding so the end slot can be refilled later.
        clearIcon = getCompoundDrawablesRelative()[2];
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs after setText(null) in onTouchEvent, which hides the icon again.
                setClearIconVisible(s.length() > 0);
            }
        });
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Start, top and bottom drawables stay as they are; only the end slot changes.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked only while the icon is shown. With width 600, paddingEnd 24 and a 48-pixel icon,
        // any x of 528 or more counts as a hit.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getPaddingEnd() - clearIcon.getIntrinsicWidth()) {
            setText(null);
            if (listener != null)
                listener.onCleared();
            // Consuming the event keeps the base class from handling this release.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
