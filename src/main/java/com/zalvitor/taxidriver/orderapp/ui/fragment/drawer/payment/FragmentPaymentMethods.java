package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The payment methods: the bank-card list above the e-card list. Adding a bank card shows its form
 * in place of the bank-card list; when the card is stored the list comes back and reads the cards
 * again. The lists read the cards each time this screen's view is made.
 */
public class FragmentPaymentMethods extends MainFragment implements Navigator, CardSelectListener, CardAddedCallback {

    /**
     * The lists and the form take this screen in their constructors, so the child fragment manager
     * makes them here: when they are added, and before super.onCreate restores them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getChildFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                if (className.equals(FragmentBankcardList.class.getName()))
                    return new FragmentBankcardList(FragmentPaymentMethods.this, FragmentPaymentMethods.this);
                if (className.equals(FragmentEcardList.class.getName()))
                    return new FragmentEcardList(FragmentPaymentMethods.this);
                if (className.equals(FragmentAddBankcard.class.getName()))
                    return new FragmentAddBankcard(FragmentPaymentMethods.this);
                return super.instantiate(classLoader, className);
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_methods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.bankcardContainer) == null)
            getChildFragmentManager().beginTransaction()
                    .add(R.id.bankcardContainer, FragmentBankcardList.class, null)
                    .add(R.id.ecardContainer, FragmentEcardList.class, null)
                    .commit();
    }

    @Override
    public void openAddCard() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bankcardContainer, FragmentAddBankcard.class, null)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCardAdded() {
        getChildFragmentManager().popBackStack();
    }

    /** A tap only marks the card in its list; payment picks its card in the payment panel. */
    @Override
    public void onCardSelected(CardEntity card) {
    }
}
