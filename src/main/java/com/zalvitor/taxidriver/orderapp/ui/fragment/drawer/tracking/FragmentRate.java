/*
 * Rating screen. A tap on the send button posts the star value and the comment through
 * ApiClient.rateDriver. A response that verifyRide does not stop resets the activity's navigation.
 * Ratings of 3 or below reveal the llRate section.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Shows the name and picture found under the keys "name" and "url" in the bundle from getArguments(), and
 * sends the rating with the comment.
 */
public class FragmentRate extends BaseFragment implements RatingBar.OnRatingBarChangeListener {


	private AppCompatRatingBar ratingBar;
	private EditText comment;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root are not resolved
		// against a container.
		return inflater.inflate(R.layout.fragment_rate, null);
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		ratingBar = v.findViewById(R.id.rbDriver);
		comment = v.findViewById(R.id.etComment);
		TextView name = v.findViewById(R.id.tvRateDriver);
		ImageView icon = v.findViewById(R.id.ivRateDriver);

		ratingBar.setOnRatingBarChangeListener(this);
		v.findViewById(R.id.btnRateSend).setOnClickListener(v1 -> sendRating());

		// getArguments() must be set before the view is created, or this throws
		// NullPointerException; a missing key yields null, which reaches setText and Glide as is.
		String nameString = getArguments().getString("name");
		String urlString = getArguments().getString("url");
		name.setText(nameString);
		Glide.with(icon).load(urlString).into(icon);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		View rate = requireView().findViewById(R.id.llRate);
		// The test is inclusive: 3.0 shows the section and 3.5 hides it. INVISIBLE keeps the
		// section's space in the layout.
		rate.setVisibility(rating <= 3 ? View.VISIBLE : View.INVISIBLE);
	}

	private void sendRating() {
		// The int cast truncates the float rating, so 4.5 stars is sent as 4 and 0.5 as 0.
		ApiClient.rateDriver((int) ratingBar.getRating(), comment.getText().toString(), new Response.Listener<ApiResponse>() {
			@Override
			public void onResponse(ApiResponse response) {
				// When verifyRide returns true, navigation is left as is.
				if (verifyRide(response)) {
					return;
				}
				((ActivityMain) requireActivity()).navigation.reset();
			}
		}, this::handleError);
	}


}
