// Stand-in for the Maps SDK's SupportMapFragment (no Play services map here): a Fragment, usable as <fragment
// android:name=...> in a layout, whose view is a plain grey area where the map would be. It makes its GoogleMap when
// created and hands it to each getMapAsync callback (at once when it exists, else on creation).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int MAP_AREA_COLOR = 0xFFE5E3DF;

    private GoogleMap map;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new GoogleMap();
        for (OnMapReadyCallback callback : pendingCallbacks) callback.onMapReady(map);
        pendingCallbacks.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_AREA_COLOR);
        return view;
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pendingCallbacks.add(callback);
        }
    }
}
