// Stand-in for the map renderer of Google Play services, under Robolectric: BitmapDescriptorFactory.
// A descriptor just wraps what it was made from (the bitmap, or the hue of a default marker).
// Other factory methods fail, naming the method.
package net.elbenor.jeff.app.rollerparis.maps;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptorFactory {
  @Implementation protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
    // Works without MapsInitializer; the real factory throws until Maps is initialized.
    return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
  }

  @Implementation protected static BitmapDescriptor defaultMarker() {
    return defaultMarker(BitmapDescriptorFactory.HUE_RED);
  }

  @Implementation protected static BitmapDescriptor defaultMarker(float hue) {
    return new BitmapDescriptor(ObjectWrapper.wrap(hue));
  }

  // The factory's Play-services delegate: reached only by the methods above not covering the call.
  @Implementation protected static Object zzb() {
    throw ShadowGoogleMap.unsupported("BitmapDescriptorFactory");
  }
}
