/*
 * Keeps the full country list and a separate shown list, which the rows and counts are read from;
 * the filter scans the full list and publishResults replaces the shown list and notifies
 * observers, so a wider query can bring countries back.
 */
package com.zalvitor.taxidriver.orderapp.widget.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalvitor.taxidriver.orderapp.data.country.CountryInfo;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countries with their calling codes; each row's id is its calling code. The filter keeps the
 * countries whose name, English name or calling code contains the text.
 */
public class PhoneNumberAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final List<CountryInfo> countries;
    /**
     * Starts as the full list itself and is later only replaced by filter results, never edited in
     * place.
     */
    private List<CountryInfo> shown;

    public PhoneNumberAdapter(Activity activity, ArrayList<CountryInfo> countries) {
        this.activity = activity;
        // A null list becomes an empty one, so the adapter shows no rows instead of failing.
        this.countries = countries != null ? countries : new ArrayList<>();
        this.shown = this.countries;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public CountryInfo getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The calling code must be all digits, e.g. "36" gives id 36; any other character makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(getItem(position).getPhoneCode());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is refilled rather than inflated again.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.view_phone_number, parent, false);
        CountryInfo country = getItem(position);
        ((TextView) view.findViewById(R.id.tvCountryName)).setText(country.getDisplayName(activity));
        ((TextView) view.findViewById(R.id.tvPhoneCode)).setText("+" + country.getPhoneCode());
        return view;
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, so shown only changes on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank query becomes "", which every name contains, so all countries
                // are kept; names are lowercased in Locale.ROOT on both sides.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<CountryInfo> found = new ArrayList<>();
                for (CountryInfo country : countries)
                    if (country.getDisplayName(activity).toLowerCase(Locale.ROOT).contains(text)
                            || country.getEnglishName().toLowerCase(Locale.ROOT).contains(text)
                            || country.getPhoneCode().contains(text))
                        found.add(country);
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<CountryInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
