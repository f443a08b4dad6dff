// Stand-in for the map renderer of Google Play services, under Robolectric: CameraUpdateFactory.
// A CameraUpdate carries a Move, the camera it leads to from the map's current one, which
// ShadowGoogleMap applies. Other factory methods fail, naming the method.
package net.elbenor.jeff.app.rollerparis.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {
  /** What a CameraUpdate stands for: the camera that the map moves to. */
  interface Move {
    CameraPosition from(ShadowGoogleMap map);
  }

  @Implementation protected static CameraUpdate newCameraPosition(CameraPosition camera) {
    return update(map -> camera);
  }

  @Implementation protected static CameraUpdate newLatLng(LatLng target) {
    return update(map -> CameraPosition.builder(map.getCameraPosition()).target(target).build());
  }

  @Implementation protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
    return update(map -> CameraPosition.builder(map.getCameraPosition()).target(target).zoom(zoom).build());
  }

  @Implementation protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    // The size is read when the update is applied. A view not yet laid out falls back to the
    // screen size here, where the real map throws.
    return update(map -> map.fit(bounds, map.width(), map.height(), padding));
  }

  @Implementation protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
    return update(map -> map.fit(bounds, width, height, padding));
  }

  // The factory's Play-services delegate: reached only by the methods above not covering the call.
  @Implementation protected static Object zzb() {
    throw ShadowGoogleMap.unsupported("CameraUpdateFactory");
  }

  private static CameraUpdate update(Move move) {
    try {
      Constructor<CameraUpdate> c = CameraUpdate.class.getDeclaredConstructor(IObjectWrapper.class);
      c.setAccessible(true);
      return c.newInstance(ObjectWrapper.wrap(move));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
