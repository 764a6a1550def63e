package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * The rider's profile as sent to the server; avatar is a Base64 JPEG or PNG, or null to keep it.
 */
public class ProfileRequest {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String avatar;
    private ProfileSettings settings;

    public ProfileRequest(String firstName, String lastName, String email, String phone, String avatar,
                          ProfileSettings settings) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.avatar = avatar;
        this.settings = settings;
    }
}
