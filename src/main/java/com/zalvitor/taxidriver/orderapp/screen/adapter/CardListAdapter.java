/*
 * Shows stored cards in a RecyclerView: setItems hands in the list, each bound row shows the
 * card's title, and a tap passes that card to the listener given at construction.
 */
package com.zalvitor.taxidriver.orderapp.screen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment.CardSelectListener;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored cards, one row each (the row layout has tvTitle); a tap on a row goes to the listener.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.Holder> {
    private final ActivityMain activity;
    private final int layout;
    private final CardSelectListener listener;
    /**
     * Starts as an empty list, so the list shows no rows before setItems is first called.
     */
    private List<CardEntity> items = new ArrayList<>();

    public CardListAdapter(ActivityMain activity, @LayoutRes int layout, CardSelectListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, and notifyDataSetChanged redraws every row from it.
     */
    public void setItems(List<CardEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated unattached because RecyclerView adds the row to the parent
        // itself.
        return new Holder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CardEntity card = items.get(position);
        holder.title.setText(card.getTitle());
        // The listener is set again on every bind, so a reused row reports the card now at its
        // position rather than the card it showed before.
        holder.itemView.setOnClickListener(v -> listener.onCardSelected(card));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            // The layout passed in must contain a tvTitle view, or setting the title fails.
            title = view.findViewById(R.id.tvTitle);
        }
    }
}
