// Stand-in for the map renderer of Google Play services, under Robolectric: the MapView part.
// The real MapView asks Play services for its renderer; here it hands out one plain GoogleMap
// (ShadowGoogleMap) and draws nothing. Listed in src/test/resources/robolectric.properties.
package net.elbenor.jeff.app.rollerparis.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {
  @RealObject private MapView realMapView;
  private GoogleMapOptions options;
  private GoogleMap map;

  // The constructors keep the options only: no Play-services delegate is made.
  @Implementation protected void __constructor__(Context context) {}

  @Implementation protected void __constructor__(Context context, AttributeSet attrs) {
    options = GoogleMapOptions.createFromAttributes(context, attrs);
  }

  @Implementation protected void __constructor__(Context context, AttributeSet attrs, int defStyle) {
    options = GoogleMapOptions.createFromAttributes(context, attrs);
  }

  @Implementation protected void __constructor__(Context context, GoogleMapOptions options) {
    this.options = options;
  }

  /** Test-facing: the one GoogleMap of this view (the same one getMapAsync hands out). */
  public GoogleMap getMap() {
    if (map == null) {
      map = ShadowGoogleMap.create(realMapView, options);
    }
    return map;
  }

  // As with the real view, the callback comes later on the main thread, never inside the call.
  @Implementation protected void getMapAsync(OnMapReadyCallback callback) {
    // No main-thread check here; the real view throws when this is called off the main thread.
    new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
  }

  // Lifecycle calls forwarded by the app have nothing to start or stop here.
  @Implementation protected void onCreate(Bundle state) {}
  @Implementation protected void onStart() {}
  @Implementation protected void onResume() {}
  @Implementation protected void onPause() {}
  @Implementation protected void onStop() {}
  @Implementation protected void onDestroy() {}
  @Implementation protected void onLowMemory() {}
  @Implementation protected void onSaveInstanceState(Bundle state) {}
  @Implementation protected void onEnterAmbient(Bundle state) {}
  @Implementation protected void onExitAmbient() {}
}
