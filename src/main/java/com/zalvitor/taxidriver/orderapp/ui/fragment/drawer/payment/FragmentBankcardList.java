/*
 * Shows the bank cards stored in the local database as a vertical list whose rows report
 * selections to the given CardSelectListener, and hands its add button to the Navigator.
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

// In this class a list of bank cards
public class FragmentBankcardList extends MainFragment {
    private final Navigator navigator;
    private final CardSelectListener selectListener;

    FragmentBankcardList(Navigator navigator, CardSelectListener selectListener) {
        this.navigator = navigator;
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bankcard, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        // The cast requires the host to be ActivityMain; rows are drawn with the view_bankcard
        // layout.
        CardListAdapter adapter =
                new CardListAdapter((ActivityMain) getActivity(),
                        R.layout.view_bankcard,
                        selectListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Loaded once per view creation from cardDao().getBankcards(); nothing here reloads the
        // list after this call.
        adapter.setItems(
                AppDatabase.getInstance(getActivity())
                        .cardDao().getBankcards()
        );

        // Opening the add screen is left to the Navigator passed in, not to the activity.
        v.findViewById(R.id.btnAdd)
                .setOnClickListener(v1 -> navigator.openAddCard());
    }

}
