// Stand-in for the Maps SDK's OnMapReadyCallback: gets the GoogleMap once SupportMapFragment has made it.
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
