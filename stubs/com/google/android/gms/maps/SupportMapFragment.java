// Stand-in for Google Maps' SupportMapFragment (the Maps SDK and its renderer come with the Play
// services app, absent here): its view is the stand-in map (model.MapSurface). As in Maps, the
// fragment keeps one map (markers, lines, camera) when its view is destroyed and made again (back
// stack): the same map view goes into the new layout. getMapAsync hands the map to the callback in
// a message posted to the main looper once the view exists and has been laid out, as Maps' map is
// ready only once it has a size (newLatLngBounds(bounds, padding) in onMapReady needs one).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.MapSurface;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private MapSurface surface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (surface == null) {
            surface = new MapSurface(inflater.getContext());
            map = new GoogleMap(surface);
        } else if (surface.getParent() != null)
            ((ViewGroup) surface.getParent()).removeView(surface);
        for (OnMapReadyCallback callback : waiting)
            deliver(callback);
        waiting.clear();
        return surface;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            waiting.add(callback);
        else
            deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        if (surface.isLaidOut()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
            return;
        }
        surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
            }
        });
    }
}
