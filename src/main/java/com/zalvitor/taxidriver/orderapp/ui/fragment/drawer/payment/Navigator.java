/*
 * FragmentPaymentMethods implements this by swapping the add-card form into the bank-card
 * container.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

interface Navigator {
    void openAddCard();
}
