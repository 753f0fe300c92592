// Stand-in for the Maps SDK's Marker: a marker on the GoogleMap stand-in, with the position and title it was added
// with.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(@NonNull MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
