package com.zalvitor.taxidriver.orderapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.PromoCode;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Shows promo codes as cards with title, subtitle and formatted expiry date. setPromoCodes
 * replaces the whole array, the constructor calls it too, and each replacement redraws every row.
 * A null array shows an empty list.
 */
public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeAdapter.PromoCodeViewHolder> {
    private PromoCode[] promoCodes;

    public PromoCodeAdapter(PromoCode[] promoCodes) {
        setPromoCodes(promoCodes);
    }

    @Override
    public int getItemCount() {
        return promoCodes == null ? 0 : promoCodes.length;
    }

    @Override
    public void onBindViewHolder(PromoCodeViewHolder holder, int position) {
        // position stays in range because getItemCount reports the array length. Each field is set
        // on every bind, so reused cards carry no stale text.
        PromoCode promoCode= promoCodes[position];
        holder.title.setText(promoCode.title);
        holder.subTitle.setText(promoCode.subTitle);
        holder.valid.setText(FormatUtils.formatDate(promoCode.validUntil));
    }

    @Override
    public PromoCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_promocode, parent, false);
        return new PromoCodeViewHolder(v);
    }

    class PromoCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title,subTitle;
        private TextView valid;

        private PromoCodeViewHolder(View itemView) {
            super(itemView);
            title= itemView.findViewById(R.id.tvTitle);
            subTitle= itemView.findViewById(R.id.tvSubTitle);
            valid= itemView.findViewById(R.id.tvValid);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Stores the reference rather than a copy, so later edits to the array's elements appear only
     * after another notify.
     */
    public void setPromoCodes(PromoCode[] promoCodes) {
        this.promoCodes = promoCodes;
        notifyDataSetChanged();
    }
}
