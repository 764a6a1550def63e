package com.zalvitor.taxidriver.orderapp.presentation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;

/**
 * An order being put together: its options, its pickup (source) and its drop-off (destination).
 */
public abstract class OrderStore extends ViewModel {
    private final MutableLiveData<Order> order = new MutableLiveData<>();
    private final MutableLiveData<Waypoint> source = new MutableLiveData<>();
    private final MutableLiveData<Waypoint> destination = new MutableLiveData<>();
    private Order initialOrder;

    public MutableLiveData<Order> getOrder() {
        return order;
    }

    public void setOrder(Order value) {
        order.setValue(value);
    }

    /**
     * The order as it was first set, before the user changed any option.
     */
    public void setInitialOrder(Order value) {
        initialOrder = value;
    }

    public LiveData<Waypoint> getSource() {
        return source;
    }

    public void setPickup(Waypoint waypoint) {
        source.setValue(waypoint);
    }

    public LiveData<Waypoint> getDestination() {
        return destination;
    }

    public void setDropoff(Waypoint waypoint) {
        destination.setValue(waypoint);
    }
}
