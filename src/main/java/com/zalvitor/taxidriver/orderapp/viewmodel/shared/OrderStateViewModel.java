package com.zalvitor.taxidriver.orderapp.viewmodel.shared;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * UI and network state shared by the activity and its screens: while the network is lost, the
 * alert bar replaces the toolbar and the controls that send requests are disabled.
 */
public class OrderStateViewModel extends ViewModel {
    private final MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>(true);

    public void setNetworkAvailable(boolean available) {
        networkAvailable.setValue(available);
    }

    public LiveData<Boolean> getNetworkAvailable() {
        return networkAvailable;
    }
}
