/*
 * Lists the rides handed in through setOrders in a vertical RecyclerView and offers a booking
 * button that asks ActivityMain to open a preorder. setOrders must run before onViewCreated,
 * because the array is passed to the adapter only there; later calls do not reach the list.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitor.taxidriver.orderapp.gson.element.Order2;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.adapter.RideListAdapter;
import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Shows the rides passed to setOrders; the empty layout is visible only when adapter.getItemCount() returns
 * 0.
 */
public class FragmentRidesFuture extends BaseFragment {

	private Order2[] orders;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root are not resolved
		// against the container.
		return inflater.inflate(R.layout.fragment_rides_future, null);
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
		final RideListAdapter adapter = new RideListAdapter(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		adapter.setRides(orders);
		int empty = adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
		v.findViewById(R.id.layoutEmpty).setVisibility(empty);
		// The cast requires the host to be ActivityMain; any other activity throws
		// ClassCastException on the tap.
		v.findViewById(R.id.tvBook).setOnClickListener(view -> ((ActivityMain) requireActivity()).openPreorder());
	}

	public void setOrders(Order2[] rides) {
		this.orders = rides;
	}


}
