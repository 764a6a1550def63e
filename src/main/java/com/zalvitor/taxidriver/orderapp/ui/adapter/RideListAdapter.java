/*
 * Backs the future-rides list with a mutable copy of the Order2 array so that single rows can be
 * removed. Tapping a row opens preorder details through ActivityMain. The delete icon asks for
 * confirmation and then calls the API, and the ride leaves the list and its row animates out only
 * once the server confirms the deletion.
 */
package com.zalvitor.taxidriver.orderapp.ui.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.Order2;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides.FragmentRidesFuture;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Preorders that can be opened or deleted. Rows use the same layout as HistoryRideAdapter.
 */
public class RideListAdapter extends RecyclerView.Adapter<RideListAdapter.RideViewHolder> {
    private final FragmentRidesFuture fragment;
    private final ActivityMain activity;
    private ArrayList<Order2> rides;

    public RideListAdapter(FragmentRidesFuture fragment) {
        this.fragment = fragment;
        // Read once, so the adapter must be built while the fragment is attached to an
        // ActivityMain; otherwise activity is null or the cast throws.
        activity = (ActivityMain) fragment.getActivity();
    }

    public void setRides(Order2[] rides) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
        // deleteRide needs remove. A null array throws here.
        this.rides = new ArrayList<>(Arrays.asList(rides));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until setRides is first called.
        return rides == null ? 0 : rides.size();
    }

    @Override
    public void onBindViewHolder(RideListAdapter.RideViewHolder holder, int position) {
        Order2 ride= rides.get(position);
        holder.rideTime.setText(FormatUtils.formatDate(ride.details.getDate()));
        holder.source.setText(ride.route.getWaypoints()[0].getPlace().getAddress().getText());
        if (ride.route.getWaypoints().length> 1)
            holder.destination.setText(ride.route.getWaypoints()[1].getPlace().getAddress().getText());
        else
            holder.destination.setText("");
    }

    @Override
    public RideListAdapter.RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_future_ride, parent, false);
        RideListAdapter.RideViewHolder vh = new RideViewHolder(v);
        return vh;
    }

    class RideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView rideTime;
        private TextView source, destination;

        private RideViewHolder(View itemView) {
            super(itemView);
            rideTime = itemView.findViewById(R.id.tvRideTime);
            source = itemView.findViewById(R.id.tvSource);
            destination = itemView.findViewById(R.id.tvDest);
            // The icon and the row share this listener, and onClick tells them apart by view id.
            itemView.findViewById(R.id.ivDeleteRide).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        private void confirmDelete(final int position) {
            // Asks first. "No" has a null listener and just closes the dialog; "Yes" deletes the
            // ride at the position captured when the icon was tapped.
            activity.showDialogWithResources(0, R.string.message_delete_order, R.string.label_no_leave_it, null,
                    R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteRide(position);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // A row without an adapter position is mid-update, so the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (v.getId()==R.id.ivDeleteRide)
                confirmDelete(getAdapterPosition());
            else
                activity.openPreorderDetails(rides.get(getAdapterPosition()));
        }
    }

    private void deleteRide(final int position) {
        ApiClient.deleteOrder(rides.get(position).id, new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                // verifyRide returns true for a detached fragment or an invalid response, leaving
                // the list unchanged.
                if (fragment.verifyRide(response)) return;
                // A response the server did not mark as deleted also leaves the row in place.
                if (!response.getFirstResponse().isDeleted()) return;
                rides.remove(position);
                notifyItemRemoved(position);
                // Rows from the removed position onward are rebound so that their content matches
                // the shortened list.
                notifyItemRangeChanged(position, rides.size());
            }
        }, fragment::handleError);
    }
}
