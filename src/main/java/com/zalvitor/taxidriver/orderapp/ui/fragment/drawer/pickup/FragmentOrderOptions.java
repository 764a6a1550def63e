/*
 * Lets the user edit an Order taken in onViewCreated from PickupMapOrderStore or PreorderStore,
 * depending on isPickupMapParent. Each setup method builds one section (car class, extra options,
 * arrival time, comment, payment) from App.getConfig() and the order. Each then attaches listeners
 * that write the user's changes straight into that same Order object. Scheduling runs
 * showDatePicker, then dateSetListener, then showTimePicker, then applyScheduledTime, all sharing
 * scheduledCalendar, and cancelling a picker returns to the first arrival tab. The confirm button
 * puts the order and a clone of it back into the store it came from and moves on.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PreorderStore;
import com.zalvitor.taxidriver.orderapp.gson.element.CarClass;
import com.zalvitor.taxidriver.orderapp.gson.element.CarTypeOption;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.ScheduledTime;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.util.CarMarkerManager;
import com.zalvitor.taxidriver.turul.orderapp.R;
import core.debug.log.DebugLog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FragmentOrderOptions extends MainFragment {
	private TabLayout       carTypeTabs;
	private TabLayout       arrivalTabs;
	private TabLayout       paymentTabs;
	/**
	 * Null while arrival is "now". During picking it holds the date being built, and the picker
	 * callbacks fill it in place.
	 */
	private Calendar        scheduledCalendar;
	/**
	 * Assigned in onViewCreated from a store, not created here. Every listener in this class
	 * writes into this object.
	 */
	private Order           order;

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int y, int m, int d) {
			// Hour, minute and second are zeroed here, so the time picker that follows always
			// opens at 00:00 after a date is chosen.
			scheduledCalendar.set(y, m, d, 0, 0, 0);
			showTimePicker();
		}
	};

	private void setupCarTypes() {
		CarTypeOption[] carTypes = Objects.requireNonNull(App.getConfig()).getCarTypes();
		// With fewer than two car types there is nothing to choose, so the section is hidden and
		// no listener is attached. An empty array also ends here.
		if (carTypes.length < 2) {
			requireView().findViewById(R.id.llCarType).setVisibility(View.GONE);
			return;
		}

		for (CarTypeOption carType : carTypes) {
			View tabView = View.inflate(getActivity(), R.layout.tabitem_car, null);
			//noinspection ResourceType
			tabView.findViewById(R.id.icon).setBackgroundResource(CarMarkerManager.getCarDrawable(carType.getId()));

			((TextView) tabView.findViewById(R.id.txt)).setText(carType.getTitle());
			TabLayout.Tab tab = carTypeTabs.newTab();
			tab.setCustomView(tabView);
			carTypeTabs.addTab(tab);
			// Each new tab is selected as it is added, before the listener exists, so these
			// selections never touch the order.
			tab.select();
		}

		carTypeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				updateDescription(tab);
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				updateDescription(tab);
				// Only a real change of tab stores the car class. Reselecting the current tab just
				// refreshes the description.
				order.setCarClass(new CarClass(carTypes[carTypeTabs.getSelectedTabPosition()].getId()));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			private void updateDescription(TabLayout.Tab tab) {
				((TextView) requireView().findViewById(R.id.tvCarDescription)).setText(carTypes[tab.getPosition()].getDescription());
			}
		});

		// The final selection below fires the listener. For example, with three types and no
		// stored class, tab 2 is current, and selecting tab 0 sets the order's class to
		// carTypes[0]. If the stored class matches the last type, only onTabReselected runs and
		// only the description updates.
		if (order != null && order.getCarClass() != null) {
			int i = 0;
			for (CarTypeOption c : carTypes) {
				if (order.getCarClass().getId().equals(c.getId())) {
					carTypeTabs.getTabAt(i).select();
					return;
				}
				i++;
			}
		}
		carTypeTabs.getTabAt(0).select();
	}

	private void setupComment() {
		EditText editText = requireView().findViewById(R.id.edtComment);
		// With no stored comment the field starts empty rather than showing a placeholder value.
		editText.setText(order != null && !TextUtils.isEmpty(order.getComment()) ? order.getComment() : null);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke overwrites the order's comment. Clearing the field stores ""
				// rather than null.
				order.setComment(s.toString());
			}
		});
	}

	private void applyScheduledTime(ScheduledTime scheduledTime) {
		// A pre-order has to be at least 30 minutes ahead
		if (scheduledTime.getTimeMillis() < Calendar.getInstance().getTimeInMillis() + TimeUnit.MINUTES.toMillis(30)) {
			activity.showToastRes(R.string.warn_preorder);
			order.setScheduledTime(null);
			// The order's time is cleared first, so it ends up null even before the listeners are
			// attached.
			resetArrivalTab();
		} else {
			order.setScheduledTime(scheduledTime);
			// Short date and time in the device locale replace the "later" label, so the tab shows
			// the chosen moment.
			String tabTitle = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(scheduledTime.getTimeMillis());
			arrivalTabs.getTabAt(1).setText(tabTitle);
		}
	}

	private void resetArrivalTab() {
		// Once setupArrivalTabs has run, selecting tab 0 triggers onTabSelected, which clears
		// scheduledCalendar, restores the "later" label and nulls the preorder time.
		arrivalTabs.selectTab(arrivalTabs.getTabAt(0), true);
	}

	private void setupArrivalTabs() {
		arrivalTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Tapping the already selected "later" tab reopens the pickers, starting from the
				// previously chosen date.
				if (tab.getPosition() == 1) {
					if (scheduledCalendar == null) {
						scheduledCalendar = Calendar.getInstance();
					}
					showDatePicker();
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int tabIndex = tab.getPosition();
				if (tabIndex == 0) {
					scheduledCalendar = null;
					arrivalTabs.getTabAt(1).setText(R.string.label_later);
				} else if (tab.getPosition() == 1) {
					// Until the pickers finish, the order holds the current moment as its time.
					// applyScheduledTime later replaces it or clears it.
					scheduledCalendar = Calendar.getInstance();
					showDatePicker();
				}

				order.setScheduledTime(scheduledCalendar != null ? new ScheduledTime(scheduledCalendar.getTimeInMillis()) : null);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});
	}

	private void setupOptions() {
		LinearLayout container = requireView().findViewById(R.id.llOptions);

		if (order.getCarTypes() == null) {
			// The config options are placed on the order first so that the clone below copies
			// them.
			order.setCarTypes(Objects.requireNonNull(App.getConfig()).getOptions());
			// The order gets its own copies, so its choices never reach the config or a later order.
			order.setCarTypes(order.clone().getCarTypes());
		}

		// Also covers a config that supplies no options at all.
		if (order.getCarTypes() == null || order.getCarTypes().length == 0) {
			container.setVisibility(View.GONE);
			return;
		}

		for (CarTypeOption carTypeOption : order.getCarTypes()) {
			switch (carTypeOption.getType()) {
				case "SWITCH":
					container.addView(createSwitchOption(carTypeOption));
					break;
				case "SELECT":
					container.addView(createSelectorOption(carTypeOption));
					break;
				default:
					// Any type other than SWITCH or SELECT throws, which stops the rest of
					// onViewCreated.
					throw new RuntimeException("Unknown option type: " + carTypeOption.getType());
			}
		}
	}

	private void setupPayment() {
		if (Objects.requireNonNull(App.getConfig()).getPaymentMethods() == null || Objects.requireNonNull(App.getConfig().getPaymentMethods()).length == 0) {
			requireView().findViewById(R.id.llPayment).setVisibility(View.GONE);
			return;
		}

		// Tab 0 is chosen when the order exists and its type is anything but "ONLINE", null
		// included. Selecting before the listener is attached keeps openAddPayment from running on
		// entry.
		paymentTabs.getTabAt(order != null && !"ONLINE".equals(order.getPaymentType()) ? 0 : 1).select();
		paymentTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Re-tapping the online tab opens the add-payment screen again.
				if (tab.getPosition() == 1) {
					getMainActivity().openAddPayment();
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Only the two strings "ONLINE" and "ONBOARD" are ever written here.
				order.setPaymentType(tab.getPosition() == 1 ? "ONLINE" : "ONBOARD");
				if (tab.getPosition() == 1) {
					getMainActivity().openAddPayment();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Showing time picker dialog
	 */
	private void showTimePicker() {

		int hour = scheduledCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = scheduledCalendar.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				DebugLog.debug("onTimeSet");
				scheduledCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				scheduledCalendar.set(Calendar.MINUTE, minute);
				// The 30-minute rule is enforced only at this point, after both pickers have been
				// answered.
				applyScheduledTime(new ScheduledTime(scheduledCalendar.getTimeInMillis()));
			}
		}, hour, minute, true);
		timePickerDialog.show();
		// The buttons exist only after show(), so they are coloured afterwards.
		timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
		timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
		// Cancelling abandons the half-built date and returns to "now".
		timePickerDialog.setOnCancelListener(dialog -> {
			resetArrivalTab();
		});
	}

	private void showDatePicker() {
		int year = scheduledCalendar.get(Calendar.YEAR);
		int month = scheduledCalendar.get(Calendar.MONTH);
		int day = scheduledCalendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog pickerDialog = new DatePickerDialog(requireActivity(), dateSetListener, year, month, day);
		// Past days and days more than a year ahead cannot be picked. The time of day is still
		// checked later in applyScheduledTime.
		pickerDialog.getDatePicker().setMinDate(new Date().getTime());
		pickerDialog.getDatePicker().setMaxDate(new Date().getTime() + DateUtils.YEAR_IN_MILLIS);
		pickerDialog.show();
		pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
		pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
		pickerDialog.setOnCancelListener(dialog -> resetArrivalTab());
	}

	private View createSelectorOption(CarTypeOption carTypeOption) {
		View rootView = View.inflate(requireActivity(), R.layout.view_option_selector, null);
		TextView tvTitle = rootView.findViewById(R.id.tvTitle);
		if (TextUtils.isEmpty(carTypeOption.getTitle())) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(carTypeOption.getTitle());
		}

		TabLayout tabLayout = rootView.findViewById(R.id.tlSelector);
		TabLayout.Tab selectedTab = null;
		for (int i = 0; i < carTypeOption.getValues().length; i++) {
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText(carTypeOption.getValues()[i]);
			tabLayout.addTab(tab);
			// Tab 0 is the fallback, and a matching selectedIndex overrides it. For example,
			// values A, B, C with selectedIndex 2 select C, while an index of -1 keeps A.
			if (i == 0 || carTypeOption.getSelectedIndex() == i) {
				selectedTab = tab;
			}
		}
		// This runs before the listener is attached, so the initial selection does not rewrite
		// selectedIndex.
		tabLayout.selectTab(selectedTab);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				carTypeOption.setSelectedIndex(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});

		return rootView;
	}

	private View createSwitchOption(CarTypeOption carTypeOption) {
		SwitchCompat switchCompat = (SwitchCompat) View.inflate(requireActivity(), R.layout.view_option_switch, null);
		switchCompat.setText(carTypeOption.getTitle());
		// The switch shows as on only when the value at selectedIndex is exactly "ON".
		switchCompat.setChecked("ON".equals(carTypeOption.getValues()[carTypeOption.getSelectedIndex()]));
		switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Index 1 is written when checked and index 0 when unchecked, so the options are
				// assumed to list the off value first.
				carTypeOption.setSelectedIndex(isChecked ? 1 : 0);
			}
		});
		return switchCompat;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_options, null);

		// The other tab layouts are looked up later, in onViewCreated.
		carTypeTabs = view.findViewById(R.id.tlCarType);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The arrival section is only hidden. Its tabs are still set up below.
		if (Objects.requireNonNull(App.getConfig()).isArrivalTimeHidden()) {
			view.findViewById(R.id.llArrival).setVisibility(View.GONE);
		}

		arrivalTabs = view.findViewById(R.id.tlArrivalTime);
		paymentTabs = view.findViewById(R.id.tlPaymentMethod);

		ActivityMain parentActivity = getMainActivity();
		// The click reads order when the button is pressed, so it uses the object assigned a few
		// lines below.
		view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
			if (isPickupMapParent()) {
				parentActivity.obtainViewModel(PickupMapOrderStore.class).setOrder(order);
				// A separate clone becomes the initial order, so later edits to order do not alter
				// it.
				parentActivity.obtainViewModel(PickupMapOrderStore.class).setInitialOrder(order.clone());
				parentActivity.navigation.submit();
			} else {
				parentActivity.obtainViewModel(PreorderStore.class).setOrder(order); // update order options
				parentActivity.obtainViewModel(PreorderStore.class).setInitialOrder(order.clone());
				parentActivity.openPointPicker(false, R.id.nav_fragment_preorder, "");
			}
		});

		if (isPickupMapParent()) {
			order = parentActivity.obtainViewModel(PickupMapOrderStore.class).getOrder().getValue();
		} else {
			order = parentActivity.obtainViewModel(PreorderStore.class).getOrder().getValue();
		}

		if (order != null && order.getScheduledTime() != null) {
			// This runs before setupArrivalTabs attaches its listener, so no picker opens here. If
			// the stored time is now under 30 minutes away, applyScheduledTime drops it and switches
			// back to tab 0.
			arrivalTabs.selectTab(arrivalTabs.getTabAt(1));
			applyScheduledTime(order.getScheduledTime());
		}

		// The order matters: setupArrivalTabs must run after the stored time is restored above,
		// and each setup selects its starting tab before attaching listeners.
		setupCarTypes();
		setupOptions();
		setupArrivalTabs();
		setupComment();
		setupPayment();
	}
}
