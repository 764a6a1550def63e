/*
 * Shows an order confirmation screen: a map with card markers for the pickup and optional drop-off
 * points, a price and ride-time estimate, and a confirm button that creates the order. Once the
 * map is ready, observers on the parent's store call showOrderOption whenever the order changes;
 * it reloads both points, redraws the markers, moves the camera and asks the server for a route
 * estimate that fills the price and draws the route. Only an order with no scheduled time starts
 * polling for nearby cars, and each poll updates the arrival view. sourcePoint and destPoint are
 * set in showOrderOption, and the markers, camera, confirm click, marker clicks and polling all
 * read them.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.data.response.PollingResponse;
import com.zalvitor.taxidriver.orderapp.data.response.RouteInfo;
import com.zalvitor.taxidriver.orderapp.fragment.TrackingFragment;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.BaseActivity;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PreorderStore;
import com.zalvitor.taxidriver.orderapp.viewmodel.shared.OrderStateViewModel;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Acts as its own marker click listener and info window adapter; onMapReady registers both on the
 * map.
 */
public class FragmentOrder extends TrackingFragment
    implements GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter {
  Button confirmButton;
  private TextView priceView, arriveView, rideTimeView, carTypeView, personView;
  /**
   * Taken from PickupMapOrderStore or PreorderStore, depending on isPickupMapParent; a null
   * destPoint means no drop-off has been chosen yet.
   */
  private Waypoint sourcePoint, destPoint;

  /**
   * Builds a marker icon by inflating a card layout, filling it, measuring it at its natural size,
   * laying it out and capturing its drawing cache as a bitmap. The avatar appears only on the
   * source card and only when the avatar file exists.
   */
  private Bitmap createMarkerBitmap(boolean source, Waypoint point, float percent) {
    LinearLayout layout =
        (LinearLayout) getLayoutInflater().inflate(R.layout.view_card_marker, null, false);
    TextView textView = layout.findViewById(R.id.tvAddressWithArrow);
    ImageView ivAvatar = layout.findViewById(R.id.ivAvatar);
    if (source) {
      if (App.getAvatarFile().exists()) {
        ivAvatar.setImageBitmap(App.getAvatarBitmap());
      }
    } else {
      ivAvatar.setVisibility(View.GONE);
    }
    View viewPercentPadding = layout.findViewById(R.id.viewPercentPadding);
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) viewPercentPadding.getLayoutParams();
    // Uses the same value that addRouteMarker passes as the horizontal anchor, so the card's arrow
    // lines up with the anchored map position.
    layoutParams.weight = percent;
    viewPercentPadding.setLayoutParams(layoutParams);

    ImageView ivMarker = layout.findViewById(R.id.ivMarker);
    ivMarker.setImageDrawable(
        ContextCompat.getDrawable(
            requireActivity(),
            source ? R.drawable.ic_marker_circle : R.drawable.ic_marker_rectangle));
    textView.setText(ActivityMain.getPickupAddress(point));
    layout.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    // Measuring alone gives the view no bounds; layout assigns the measured size so the drawing
    // cache has something to capture.
    layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
    layout.setDrawingCacheEnabled(true);
    layout.buildDrawingCache();
    return layout.getDrawingCache();
  }

  private void updateConfirmButton(Boolean visible) {
    MapUtils.setVisible(confirmButton, visible);
  }

  /**
   * Does nothing for the destination when none is set. latLng starts as the source and switches to
   * the destination only in the non-pickup branch.
   */
  private void addRouteMarker(boolean pickup) {
    if (!pickup && destPoint == null) {
      return;
    }

    Waypoint point = pickup ? sourcePoint : destPoint;
    LatLng latLng = sourcePoint.getPlace().getCoordinates().toLatLng();
    // Horizontal anchor: centered without a destination, otherwise shifted by the relative
    // position of the two route points.
    float percent;
    if (destPoint == null) {
      percent = 0.5f;
    } else {
      LatLng latLngDest = destPoint.getPlace().getCoordinates().toLatLng();
      percent = 0.9f;
      if (pickup) {
        // The two markers always get opposite anchors, 0.1 and 0.9. When the source's longitude is
        // greater, pickup gets 0.9 and destination gets 0.1, otherwise the reverse, so the cards
        // lean away from each other.
        if (!(latLng.longitude > latLngDest.longitude)) {
          percent = 0.1f;
        }
      } else {
        // For example, with source longitude 19.1 and destination 19.0, pickup gets 0.9 and the
        // destination gets 0.1.
        if (latLng.longitude > latLngDest.longitude) {
          percent = 0.1f;
        }
        latLng = latLngDest;
      }
    }
    MarkerOptions options = new MarkerOptions();
    options.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(pickup, point, percent)));
    options.visible(true);
    // The bottom edge of the bitmap sits on the position, and the horizontal point is the given
    // fraction of its width.
    options.anchor(percent, 1.0f);
    options.position(latLng);
    // getInfoWindow and onMarkerClick later cast the marker tag to Waypoint.
    addMarker(options, point);
  }

  private void refreshMarkers() {
    // clear() removes every marker and any drawn route polyline, so both markers are added again
    // and the camera is refitted afterwards.
    map.clear();
    addRouteMarker(true);
    addRouteMarker(false);
    fitCameraToRoute();
  }

  /**
   * Runs on every change of the observed order LiveData.
   */
  private void showOrderOption(Order order) {
    com.orhanobut.logger.Logger.d("setOrderOption");
    // An immediate order polls for nearby cars to show an arrival time; a scheduled order stops
    // that polling.
    if (order.getScheduledTime() == null) {
      startPollingCar();
    } else {
      stopPollingCar();
    }
    carTypeView.setText(getCarTypeName(order.getCarClass()));
    personView.setText(getCarSizeCode(order.getCarClass()));

    if (order.getScheduledTime() == null) {
      confirmButton.setText(R.string.label_confirm);
    } else {
      arriveView.setText(R.string.label_future_order);
      // Long date plus short time in the default locale, shown inside the confirm label.
      DateFormat format =
          DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
      String dateTime = format.format(order.getScheduledTime().getTimeMillis());
      confirmButton.setText(getString(R.string.label_confirm_future, dateTime));
    }

    BaseActivity activity = (ActivityMain) getActivity();
    if (isPickupMapParent()) {
      sourcePoint = activity.obtainViewModel(PickupMapOrderStore.class).getSource().getValue();
      destPoint = activity.obtainViewModel(PickupMapOrderStore.class).getDestination().getValue();
    } else {
      sourcePoint = activity.obtainViewModel(PreorderStore.class).getSource().getValue();
      destPoint = activity.obtainViewModel(PreorderStore.class).getDestination().getValue();
    }
    // With no source it logs and returns before touching markers, price or ride time, so those
    // views keep their previous content.
    if (sourcePoint == null) {
      FirebaseCrashlytics.getInstance().log("source is null");
      return;
    }

    refreshMarkers();

    if (destPoint == null) {
      priceView.setText(R.string.label_need_dropoff);
      rideTimeView.setText("-");
    } else {
      Waypoint start = new Waypoint(WaypointType.R_START, sourcePoint.getPlace());
      Waypoint end = new Waypoint(WaypointType.R_END, destPoint.getPlace());

      Waypoint[] points =
          Arrays.asList(start, end).toArray(new Waypoint[0]);
      ApiClient.estimateRoute(
          points,
          order,
          response -> {
            // A true result from verifyRide ends the callback without touching the views.
            if (verifyRide(response)) {
              return;
            }
            RouteInfo information = response.getData(0, RouteInfo.class);
            priceView.setText(FormatUtils.formatPrice(information.getPriceRange()));
            // Minutes are truncated; for example, 150 seconds becomes 2.5 and then "~2" plus the
            // short minute label.
            rideTimeView.setText(
                String.format(
                    Locale.getDefault(),
                    "~%d %s",
                    (int) (information.getRoute().getDuration().getSeconds() / 60.0),
                    getString(R.string.label_minute_short)));
            drawRoute(map, information.getRoute().getPolyline());
          },
          this::handleError);
    }
  }

  /**
   * A single point is centred at zoom 12. With two points, both are fitted into an area as wide as
   * the map and as tall as the top of the confirm panel, so the route stays above that panel.
   */
  private void fitCameraToRoute() {
    CameraUpdate update;
    if (destPoint == null) {
      update =
          CameraUpdateFactory.newCameraPosition(
              CameraPosition.fromLatLngZoom(
                  sourcePoint.getPlace().getCoordinates().toLatLng(), 12));
    } else {
      int width = mapFragment.requireView().getMeasuredWidth();
      int height = requireView().findViewById(R.id.llConfirm).getTop();
      // Percent 0 is used because these bitmaps are built only to read their widths.
      float w_source = createMarkerBitmap(true, sourcePoint, 0.0f).getWidth();
      float w_dest = createMarkerBitmap(false, destPoint, 0.0f).getWidth();
      // Padding is a fifth of the wider card; for example, widths of 300 and 250 give 60 px.
      int padding = Math.round(Math.max(w_source, w_dest)) / 5;
      LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
      boundsBuilder.include(sourcePoint.getPlace().getCoordinates().toLatLng());
      boundsBuilder.include(destPoint.getPlace().getCoordinates().toLatLng());
      update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, padding);
    }
    map.moveCamera(update);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // After a restore, the source LiveData is observed only to log each value.
    BaseActivity parent = (ActivityMain) requireActivity();
    if (savedInstanceState != null) {
      parent
          .obtainViewModel(PickupMapOrderStore.class)
          .getSource()
          .observe(
              this,
              it -> {
                com.orhanobut.logger.Logger.e("onViewCreated: savedInstanceState point=" + it);
              });
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_order, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      FirebaseCrashlytics.getInstance().log("order savedInstanceState is not null");
    }

    confirmButton = view.findViewById(R.id.btnConfirm);
    priceView = view.findViewById(R.id.tvPrice);
    arriveView = view.findViewById(R.id.tvArrive);
    rideTimeView = view.findViewById(R.id.tvRideTime);
    carTypeView = view.findViewById(R.id.tvCarType);
    personView = view.findViewById(R.id.tvPerson);

    ActivityMain activity = (ActivityMain) requireActivity();
    // The options row opens the order options screen under the current parent menu.
    view.findViewById(R.id.llOrderOption)
        .setOnClickListener(
            v ->
                activity.navigateWithParent(
                    R.id.nav_fragment_order_options, null, getParentMenuId()));

    confirmButton.setOnClickListener(
        v -> {
          // Disabling the button and stopping the poll before the request keeps further taps and
          // polls from running while the order is created.
          confirmButton.setEnabled(false);
          stopPollingCar();

          Waypoint[] points;
          Waypoint start = new Waypoint(WaypointType.R_START, sourcePoint.getPlace());
          List<Waypoint> temp = new ArrayList<>();
          temp.add(start);
          // Without a destination the order is sent with only the start waypoint.
          if (destPoint != null) {
            Waypoint end = new Waypoint(WaypointType.R_END, destPoint.getPlace());
            temp.add(end);
          }
          points = temp.toArray(new Waypoint[0]);

          Order order;
          // The order comes from the same store that supplied the two points.
          if (isPickupMapParent()) {
            order = activity.obtainViewModel(PickupMapOrderStore.class).getOrder().getValue();
          } else {
            order = activity.obtainViewModel(PreorderStore.class).getOrder().getValue();
          }
          ApiClient.createOrder(points, order,
              new OrderActionListener(this), new OrderErrorListener(this));
        });
  }

  @Override
  public View getInfoWindow(Marker marker) {
    View view = getLayoutInflater().inflate(R.layout.view_card_pin, null);
    view.findViewById(R.id.ivAvatar).setVisibility(View.GONE);
    TextView textView = view.findViewById(R.id.tvAddressWithArrow);
    textView.setText(ActivityMain.getPickupAddress((Waypoint) marker.getTag()));
    return view;
  }

  @Override
  public View getInfoContents(Marker marker) {
    if (marker == null) {
      return null;
    }
    if (marker.isInfoWindowShown()) {
      marker.hideInfoWindow();
      marker.showInfoWindow();
    }
    return null;
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    super.onMapReady(googleMap);
    map.setOnMarkerClickListener(this);
    map.setInfoWindowAdapter(this);
    BaseActivity activity = (ActivityMain) requireActivity();
    activity
        .obtainViewModel(OrderStateViewModel.class)
        .getNetworkAvailable()
        .observe(getViewLifecycleOwner(), it -> updateConfirmButton(it));
    if (isPickupMapParent()) {
      activity
          .obtainViewModel(PickupMapOrderStore.class)
          .getOrder()
          .observe(getViewLifecycleOwner(), order -> showOrderOption(order));
    } else {
      activity
          .obtainViewModel(PreorderStore.class)
          .getOrder()
          .observe(
              getViewLifecycleOwner(),
              order -> showOrderOption(order));
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    Waypoint point = (Waypoint) marker.getTag();
    ActivityMain activity = (ActivityMain) getActivity();
    activity.openPointPicker(
        !point.equals(sourcePoint), getParentMenuId(), point.getPlace().getAddress().getText());
    return true;
  }

  @SuppressLint("SimpleDateFormat")
  @Override
  protected void onPollingData(PollingResponse orderStatus) {
    // Posting through the view runs the update on the UI thread.
    arriveView.post(() -> MapUtils.setArrivalTime(arriveView, orderStatus));
  }

  @Override
  protected TimerTask createPollingTask() {
    return new OrderHandler() {
      @Override
      public void run() {
        if (!isAdded()) {
          return;
        }
        new Handler(Looper.getMainLooper())
            .post(
                () -> {
                  if (sourcePoint == null) {
                    com.orhanobut.logger.Logger.e("source is null");
                    return;
                  }
                  ApiClient.getNearbyCars(
                      sourcePoint.getPlace().getCoordinates().toLatLng(),
                      new OrderResponseListener(this),
                      FragmentOrder.this::handleError);
                });
      }
    };
  }

  /**
   * Exposes the enclosing fragment through a field, so code that holds a polling task can reach
   * the fragment.
   */
  public abstract class OrderHandler extends TimerTask {
    public final FragmentOrder outer = FragmentOrder.this;
  }
}
