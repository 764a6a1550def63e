/*
 * Reads a country list from an XML file in res/raw into CountryInfo objects, kept both in file
 * order and sorted by display name. load must run before findCountry or the getters return any
 * data; before that they return null. isLoaded turns true once a load finishes parsing and stays
 * true after later failed loads.
 */
package com.zalvitor.taxidriver.orderapp.util;

import android.content.Context;
import android.content.res.Resources;

import core.debug.log.DebugLog;

import com.zalvitor.taxidriver.orderapp.data.country.CountryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This loads countries
 */
public class CountryCodeLoader
{

    /**
     * Set only after a full parse; isLoaded depends on it.
     */
    private String resourceName; // last loaded resource name

    private ArrayList<CountryInfo> countries;
    private ArrayList<CountryInfo> sortedCountries;

    /**
     * this finds country by name code
     */
    public CountryInfo findCountry(String nameCode)
    {
        if (countries != null)
        {
            for (CountryInfo country : countries)
            {
                // The match ignores case, so "us" finds the entry stored as "US"; the first match
                // wins, and a null nameCode throws NullPointerException once countries is loaded.
                if (nameCode.equalsIgnoreCase(country.getNameCode()))
                    return country;
            }
        }
        return null;
    }

    public ArrayList<CountryInfo> getCountries()
    {
        return countries;
    }

    public ArrayList<CountryInfo> getSortedCountries()
    {
        return sortedCountries;
    }

    /**
     * this will returns true when countries has been loaded
     */
    public boolean isLoaded()
    {
        return resourceName != null;
    }

    /**
     * this loads countries from XML file in res/raw
     */
    public void load(Context context, String rawName)
    {
        ArrayList<CountryInfo> countriesList = new ArrayList<>();
        try
        {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            // The name is lowercased before lookup, so "US" resolves to the raw resource "us". An
            // unknown name gives id 0, and openRawResource then throws
            // Resources.NotFoundException, caught below.
            InputStream xmlStream = context.getResources().openRawResource(context.getResources()
                    .getIdentifier(rawName.toLowerCase(Locale.ROOT), "raw", context.getPackageName()));

            parser.setInput(xmlStream, "UTF-8");

            int eventType = parser.getEventType();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                name = parser.getName();

                // Countries are built on end tags, one CountryInfo per country element.
                if (eventType == XmlPullParser.END_TAG)
                {
                    if (name.equals("country"))
                    {

                        CountryInfo countryInfo = new CountryInfo();
                        // Name codes are stored upper case; a missing name_code attribute throws
                        // NullPointerException, which the last catch handles, ending the parse
                        // early.
                        countryInfo.setNameCode(parser.getAttributeValue(null, "name_code").toUpperCase());
                        countryInfo.setPhoneCode(parser.getAttributeValue(null, "phone_code"));
                        countryInfo.setEnglishName(parser.getAttributeValue(null, "english_name"));
                        countryInfo.setName(parser.getAttributeValue(null, "name"));
                        countriesList.add(countryInfo);
                    }
                    else if (name.equals("ccp_dialog_title"))
                    {
                        String translation = parser.getAttributeValue(null, "translation");
                    }
                    else if (name.equals("ccp_dialog_search_hint_message"))
                    {
                        String translation = parser.getAttributeValue(null, "translation");
                    }
                    else if (name.equals("ccp_dialog_no_result_ack_message"))
                    {
                        String translation = parser.getAttributeValue(null, "translation");
                    }

                }
                eventType = parser.next();

            }
            xmlStream.close();
            resourceName = rawName;
        }
        catch (XmlPullParserException ex)
        {
            DebugLog.exception(ex, "parser exception");
        }
        catch (IOException ex)
        {
            DebugLog.exception(ex, "io exception");
        }
        catch (Resources.NotFoundException ignore)
        {
            DebugLog.warn("resource not found for " + rawName);
        }
        catch (Exception e)
        {
            DebugLog.exception(e, "exception");
        }

        // does not modify countries list
        countries = countriesList;
        sortedCountries = new ArrayList<>(countries);
        Collections.sort(sortedCountries, new Comparator<CountryInfo>()
        {
            @Override
            public int compare(CountryInfo lhs, CountryInfo rhs)
            {
                // String.compareTo orders by UTF-16 code units, so case matters: "Zambia" sorts
                // before "albania" because 'Z' is 90 and 'a' is 97.
                return lhs.getDisplayName(context).compareTo(rhs.getDisplayName(context));
            }
        });
    }
}
