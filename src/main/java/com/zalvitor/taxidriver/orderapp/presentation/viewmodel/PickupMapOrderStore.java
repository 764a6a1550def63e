package com.zalvitor.taxidriver.orderapp.presentation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * The order started from the pickup map, with the pickup point markers shown there.
 */
public class PickupMapOrderStore extends OrderStore {
    private final MutableLiveData<ArrayList<Marker>> markers = new MutableLiveData<>();

    public LiveData<ArrayList<Marker>> getMarkers() {
        return markers;
    }

    public void setMarkers(ArrayList<Marker> value) {
        markers.setValue(value);
    }
}
