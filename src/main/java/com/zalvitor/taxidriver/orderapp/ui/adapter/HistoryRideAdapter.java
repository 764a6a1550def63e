package com.zalvitor.taxidriver.orderapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.HistoryRide;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Past rides, read only. Tapping a row opens its details through ActivityMain.
 */
public class HistoryRideAdapter extends RecyclerView.Adapter<HistoryRideAdapter.HistoryRideViewHolder> {
    private final ActivityMain activity;
    private HistoryRide[] rides;

    public HistoryRideAdapter(ActivityMain activity) {
        this.activity = activity;
    }

    public void setRides(HistoryRide[] rides) {
        this.rides= rides;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // rides stays null until setRides is first called, and the list shows empty until then.
        return rides == null ? 0 : rides.length;
    }

    @Override
    public void onBindViewHolder(HistoryRideAdapter.HistoryRideViewHolder holder, int position) {
        HistoryRide ride= rides[position];
        holder.rideTime.setText(FormatUtils.formatDate(ride.date));
        // The first waypoint is the pickup, so every route needs at least one waypoint or this
        // line throws.
        holder.source.setText(ride.route.getWaypoints()[0].getPlace().getAddress().getText());
        // The destination is the second waypoint; a reused row of a ride without one is emptied.
        if (ride.route.getWaypoints().length> 1)
            holder.destination.setText(ride.route.getWaypoints()[1].getPlace().getAddress().getText());
        else
            holder.destination.setText("");
    }

    @Override
    public HistoryRideAdapter.HistoryRideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_future_ride, parent, false);
        HistoryRideAdapter.HistoryRideViewHolder vh = new HistoryRideViewHolder(v);
        return vh;
    }

    class HistoryRideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView rideTime;
        private TextView source, destination;

        private HistoryRideViewHolder(View itemView) {
            super(itemView);
            rideTime = itemView.findViewById(R.id.tvRideTime);
            source = itemView.findViewById(R.id.tvSource);
            destination = itemView.findViewById(R.id.tvDest);
            // This reuses the deletable ride layout; the delete icon is hidden because this list
            // offers no delete.
            itemView.findViewById(R.id.ivDeleteRide).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which can differ from the one
            // it was bound at, and has none while the list is being laid out again.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            activity.openHistoryDetails(rides[getAdapterPosition()]);
        }
    }
}
