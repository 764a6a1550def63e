/*
 * A card list reports the tapped card through this, and FragmentPaymentMethods implements it.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;

public interface CardSelectListener {
    void onCardSelected(CardEntity card);
}
