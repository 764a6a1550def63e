/*
 * Holds the user's name and avatar as LiveData, so any screen observing them redraws when they are
 * set.
 */
package com.zalvitor.taxidriver.orderapp.presentation.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;

/**
 * The signed-in user's name and avatar, as the drawer header and the map pin show them.
 */
public class AvatarViewModel extends ViewModel {
    private final MutableLiveData<Bitmap> avatar = new MutableLiveData<>();
    private final MutableLiveData<String> userName = new MutableLiveData<>();

    public LiveData<Bitmap> getAvatar() {
        return avatar;
    }

    /**
     * setValue must run on the main thread, and observers get the new bitmap at once.
     */
    public void setAvatar(Bitmap bitmap) {
        avatar.setValue(bitmap);
    }

    public LiveData<String> getUserName() {
        return userName;
    }

    /**
     * Joins first and last name with a space and trims it, so "Ann" with an empty last name gives
     * "Ann".
     */
    public void setUser(UserProfile user) {
        userName.setValue((user.getFirstName() + " " + user.getLastName()).trim());
    }
}
