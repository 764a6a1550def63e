package com.zalvitor.taxidriver.orderapp.data.country;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

/**
 * A country of the countries list: ISO code, calling code, English and native names.
 */
public class CountryInfo implements Serializable {
    private String nameCode;
    private String phoneCode;
    private String englishName;
    private String name;

    public String getNameCode() {
        return nameCode;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The country's name in the language the app is shown in. */
    public String getDisplayName(Context context) {
        return new Locale("", nameCode).getDisplayCountry(context.getResources().getConfiguration().getLocales().get(0));
    }
}
