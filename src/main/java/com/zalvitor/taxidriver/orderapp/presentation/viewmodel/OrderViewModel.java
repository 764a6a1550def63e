/*
 * Holds the tracked order and its advert as LiveData, so observing screens update whenever a new
 * value is set.
 */
package com.zalvitor.taxidriver.orderapp.presentation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvitor.taxidriver.orderapp.data.response.AdvertResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderData;

/**
 * The order being tracked and the advert shown beside it.
 */
public class OrderViewModel extends ViewModel {
    private final MutableLiveData<OrderData> order = new MutableLiveData<>();
    private final MutableLiveData<AdvertResponse> advert = new MutableLiveData<>();

    public LiveData<OrderData> getOrder() {
        return order;
    }

    /**
     * LiveData setValue must be called on the main thread; each call replaces the whole order and
     * notifies every active observer.
     */
    public void setOrder(OrderData value) {
        order.setValue(value);
    }

    public LiveData<AdvertResponse> getAdvert() {
        return advert;
    }

    public void setAdvert(AdvertResponse value) {
        advert.setValue(value);
    }
}
