// Stand-in for the map renderer of Google Play services, under Robolectric: the Marker part.
// A marker is plain state kept by its ShadowGoogleMap; nothing is drawn. Other members fail,
// naming the method.
package net.elbenor.jeff.app.rollerparis.maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = Marker.class, isInAndroidSdk = false)
public class ShadowMarker {
  @RealObject private Marker realMarker;
  private ShadowGoogleMap map;
  private LatLng position;
  private String title;
  private String snippet;
  private Object tag;
  private BitmapDescriptor icon;
  private boolean visible;
  private boolean infoWindowShown;
  private float zIndex;

  void init(ShadowGoogleMap map, MarkerOptions options) {
    this.map = map;
    position = options.getPosition();
    title = options.getTitle();
    snippet = options.getSnippet();
    icon = options.getIcon();
    visible = options.isVisible();
    zIndex = options.getZIndex();
  }

  /** Test-facing: the icon given by the options or setIcon (null: the default marker). */
  public BitmapDescriptor getIcon() {
    return icon;
  }

  @Implementation protected LatLng getPosition() { return position; }
  @Implementation protected void setPosition(LatLng position) { this.position = position; }
  @Implementation protected String getTitle() { return title; }
  @Implementation protected void setTitle(String title) { this.title = title; }
  @Implementation protected String getSnippet() { return snippet; }
  @Implementation protected void setSnippet(String snippet) { this.snippet = snippet; }
  @Implementation protected Object getTag() { return tag; }
  @Implementation protected void setTag(Object tag) { this.tag = tag; }
  @Implementation protected void setIcon(BitmapDescriptor icon) { this.icon = icon; }
  @Implementation protected boolean isVisible() { return visible; }
  @Implementation protected void setVisible(boolean visible) { this.visible = visible; }
  @Implementation protected float getZIndex() { return zIndex; }
  @Implementation protected void setZIndex(float zIndex) { this.zIndex = zIndex; }
  @Implementation protected boolean isInfoWindowShown() { return infoWindowShown; }

  // One info window at a time, and only for a marker with something to show.
  @Implementation protected void showInfoWindow() {
    map.hideInfoWindows();
    // Decided by title and snippet only. The info-window adapter is never consulted, while on the
    // real map an adapter can supply the window.
    infoWindowShown = title != null || snippet != null;
  }

  @Implementation protected void hideInfoWindow() {
    infoWindowShown = false;
  }

  @Implementation protected void remove() {
    infoWindowShown = false;
    map.removeMarker(realMarker);
  }

  // Markers are keys of android-maps-utils' maps: each one equals only itself.
  @Override @Implementation public boolean equals(Object other) {
    return other == realMarker;
  }

  @Override @Implementation public int hashCode() {
    return System.identityHashCode(realMarker);
  }
}
