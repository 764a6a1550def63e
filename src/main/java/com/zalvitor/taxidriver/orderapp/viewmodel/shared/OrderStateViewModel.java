package com.zalvitor.taxidriver.orderapp.viewmodel.shared;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * UI and network state shared by the activity and its screens.
 */
public class OrderStateViewModel extends ViewModel {
    private final MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>(true);

    public void setNetworkAvailable(boolean available) {
        networkAvailable.setValue(available);
    }
}
