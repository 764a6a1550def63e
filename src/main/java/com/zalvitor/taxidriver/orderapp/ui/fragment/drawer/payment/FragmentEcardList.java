/*
 * Shows the e-cards stored in the local database as a vertical list, reporting row selections to
 * the given CardSelectListener, and sends its add button to the e-card add destination through the
 * activity's navigation.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.screen.adapter.CardListAdapter;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

// This class is all about an E - card list
public class FragmentEcardList extends MainFragment {

    // Select a card from the list
    private final CardSelectListener selectListener;

    FragmentEcardList(CardSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the bank card list layout; only the row layout and the query differ.
        return inflater.inflate(R.layout.fragment_bankcard, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        CardListAdapter adapter =
                new CardListAdapter((ActivityMain) getActivity(),
                        R.layout.view_ecard,
                        selectListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Read once from cardDao().getEcards() when the view is created; nothing here reloads it.
        adapter.setItems(
                AppDatabase.getInstance(getActivity())
                        .cardDao().getEcards()
        );

        // requireActivity throws if the fragment is detached, and the cast needs the host to be
        // ActivityMain.
        v.findViewById(R.id.btnAdd)
                .setOnClickListener(v1 -> ((ActivityMain) requireActivity()).navigation.navigateTo(R.id.nav_fragment_add_ecard));
    }
}
