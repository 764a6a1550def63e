/*
 * FragmentPaymentMethods answers onCardAdded by popping the add-card form off its back stack.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

interface CardAddedCallback {
    void onCardAdded();
}
