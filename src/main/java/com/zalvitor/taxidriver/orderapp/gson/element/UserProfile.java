/*
 * Holds a rider's first name, last name, e-mail and avatar address, set once by the constructor
 * and only read afterwards, since the class has getters but no setters.
 */
package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * The rider as the server (or a sign-in service) knows them.
 */
public class UserProfile {
    private String firstName;
    private String lastName;
    private String email;
    private String avatarUrl;

    /**
     * Any argument may be null; the values are stored as given.
     */
    public UserProfile(String firstName, String lastName, String email, String avatarUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.avatarUrl = avatarUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
