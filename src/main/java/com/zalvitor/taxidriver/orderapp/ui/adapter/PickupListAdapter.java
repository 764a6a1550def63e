/*
 * Feeds a RecyclerView with one row per map marker. Each row is a TextView showing the pickup
 * address that ActivityMain derives from the marker's Waypoint tag. The marker list is kept as
 * passed and read on every count and bind, and selectedPosition decides which row is drawn
 * selected.
 */
package com.zalvitor.taxidriver.orderapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Collections;
import java.util.List;

/**
 * The pickup points of the map's markers (each tagged with its Waypoint), the selected one marked.
 */
public class PickupListAdapter extends RecyclerView.Adapter<PickupListAdapter.Holder> {
    private final List<Marker> markers;
    private int selectedPosition = -1;

    /** No markers (null) is an empty list. */
    public PickupListAdapter(List<Marker> markers) {
        // Collections.emptyList is immutable, but the adapter only reads from the list.
        this.markers = markers == null ? Collections.emptyList() : markers;
    }

    public Marker getItem(int position) {
        return markers.get(position);
    }

    /** -1 selects none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the old selected row loses its selected state and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pickup_point, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The inflated layout's root must itself be a TextView, or this cast fails.
        TextView address = (TextView) holder.itemView;
        // Every marker must carry a Waypoint tag; a tag of another type throws ClassCastException
        // here.
        address.setText(ActivityMain.getPickupAddress((Waypoint) markers.get(position).getTag()));
        address.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return markers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
