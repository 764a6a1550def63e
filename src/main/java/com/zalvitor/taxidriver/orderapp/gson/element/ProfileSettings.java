package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * Which news the rider wants: push notifications, e-mails.
 */
public class ProfileSettings {
    private boolean notifications;
    private boolean email;

    public ProfileSettings(boolean notifications, boolean email) {
        this.notifications = notifications;
        this.email = email;
    }
}
