package com.zalvitor.taxidriver.orderapp.fragment;

import android.graphics.Bitmap;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

/**
 * registration page fragment
 */
public class SignUpFragment extends BaseFragment
{
    protected static final List<String> permissions = Arrays.asList("email", "public_profile");

    protected EditText lastNameInput;
    protected EditText nameInput;
    protected EditText emailInput;

    protected ImageView avatarView;
    protected Bitmap avatarBitmap;

    protected boolean isFormValid()
    {
        // Needs a well-formed email and at least 2 characters each for last and first name. For
        // example, "ab" passes and "a" fails.
        return Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()
                && lastNameInput.getText().length() >= 2
                && nameInput.length() >= 2;
    }
}
