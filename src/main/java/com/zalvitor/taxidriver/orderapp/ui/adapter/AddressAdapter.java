/*
 * Lists address search results in an adapter-backed view: setItems swaps in a new array and
 * redraws, clearItems empties it, and each row shows the place's short name over its full address.
 */
package com.zalvitor.taxidriver.orderapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Places found by an address search: the name over the full address.
 */
public class AddressAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Starts as an empty array, so getCount gives 0 before any search result is set.
     */
    private Waypoint[] items = new Waypoint[0];

    public AddressAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(Waypoint[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        setItems(new Waypoint[0]);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Waypoint getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position stands in for one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; both texts are set on every call, so it never
        // keeps an earlier place's text.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.view_address, parent, false);
        ((TextView) view.findViewById(R.id.tvAddress)).setText(items[position].getPlace().getAddress().getName());
        ((TextView) view.findViewById(R.id.tvDetail)).setText(items[position].getPlace().getAddress().getText());
        return view;
    }
}
