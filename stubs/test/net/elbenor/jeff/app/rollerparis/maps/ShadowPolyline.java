// Stand-in for the map renderer of Google Play services, under Robolectric: the Polyline part.
// A polyline is plain state kept by its ShadowGoogleMap; nothing is drawn. Other members fail,
// naming the method.
package net.elbenor.jeff.app.rollerparis.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(value = Polyline.class, isInAndroidSdk = false)
public class ShadowPolyline {
  @RealObject private Polyline realPolyline;
  private ShadowGoogleMap map;
  private List<LatLng> points;
  private int color;
  private float width;
  private boolean visible;
  private boolean clickable;
  private float zIndex;

  void init(ShadowGoogleMap map, PolylineOptions options) {
    this.map = map;
    points = new ArrayList<>(options.getPoints());
    color = options.getColor();
    width = options.getWidth();
    visible = options.isVisible();
    clickable = options.isClickable();
    zIndex = options.getZIndex();
  }

  @Implementation protected List<LatLng> getPoints() { return new ArrayList<>(points); }
  /**
   * setColor, setWidth and setPoints are not shadowed and fail here, naming the method.
   */
  @Implementation protected int getColor() { return color; }
  @Implementation protected float getWidth() { return width; }
  @Implementation protected boolean isVisible() { return visible; }
  @Implementation protected void setVisible(boolean visible) { this.visible = visible; }
  @Implementation protected boolean isClickable() { return clickable; }
  @Implementation protected void setClickable(boolean clickable) { this.clickable = clickable; }
  @Implementation protected float getZIndex() { return zIndex; }
  @Implementation protected void setZIndex(float zIndex) { this.zIndex = zIndex; }

  @Implementation protected void remove() {
    map.removePolyline(realPolyline);
  }

  // Polylines are keys of android-maps-utils' maps: each one equals only itself.
  @Override @Implementation public boolean equals(Object other) {
    return other == realPolyline;
  }

  @Override @Implementation public int hashCode() {
    return System.identityHashCode(realPolyline);
  }
}
