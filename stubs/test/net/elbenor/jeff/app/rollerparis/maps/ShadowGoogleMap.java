// Stand-in for the map renderer of Google Play services, under Robolectric: the GoogleMap part.
// It keeps the camera, markers, polylines, map type and listeners as plain state, projects with
// Web Mercator and draws nothing. Members that the app and android-maps-utils do not call are left
// to the real class over a delegate that throws, naming the method.
package net.elbenor.jeff.app.rollerparis.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {
  private static final String[] GESTURES = {"Rotate", "Scroll", "Tilt", "Zoom"};

  private final Handler main = new Handler(Looper.getMainLooper());
  private View view;
  private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
  private int mapType = GoogleMap.MAP_TYPE_NORMAL;
  private boolean myLocationEnabled;
  private boolean framePending;
  private final List<GoogleMap.CancelableCallback> finishing = new ArrayList<>();
  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private final Map<String, Boolean> uiFlags = new HashMap<>();
  private UiSettings uiSettings;

  private GoogleMap.OnMarkerClickListener markerClick;
  private GoogleMap.OnMarkerDragListener markerDrag;
  private GoogleMap.OnInfoWindowClickListener infoWindowClick;
  private GoogleMap.OnInfoWindowLongClickListener infoWindowLongClick;
  private GoogleMap.InfoWindowAdapter infoWindowAdapter;
  private GoogleMap.OnPolylineClickListener polylineClick;
  private GoogleMap.OnPolygonClickListener polygonClick;
  private GoogleMap.OnGroundOverlayClickListener groundOverlayClick;
  private GoogleMap.OnCameraIdleListener cameraIdle;
  private GoogleMap.OnCameraMoveListener cameraMove;
  private GoogleMap.OnCameraMoveStartedListener cameraMoveStarted;
  private GoogleMap.OnMyLocationButtonClickListener myLocationButtonClick;

  static GoogleMap create(View view, GoogleMapOptions options) {
    GoogleMap map = stub(GoogleMap.class, null);
    ShadowGoogleMap shadow = Shadow.extract(map);
    shadow.view = view;
    if (options != null && options.getCamera() != null) {
      shadow.camera = options.getCamera();
    }
    if (options != null && options.getMapType() != -1) {
      shadow.mapType = options.getMapType();
    }
    return map;
  }

  // ---- Test-facing accessors (not part of the Maps API) ----

  /** The markers now on the map, in the order they were added. */
  public List<Marker> getMarkers() {
    return new ArrayList<>(markers);
  }

  /** The polylines now on the map, in the order they were added. */
  public List<Polyline> getPolylines() {
    return new ArrayList<>(polylines);
  }

  /** A tap on the marker: the click listener first; unless it consumes it, the map centres on
   *  the marker and shows its info window, as the real map does. Returns what the listener did. */
  public boolean clickMarker(Marker marker) {
    if (markerClick != null && markerClick.onMarkerClick(marker)) {
      return true;
    }
    marker.showInfoWindow();
    cameraTo(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing), null);
    return false;
  }

  /** A tap on the my-location button; returns whether the listener consumed it. */
  public boolean clickMyLocationButton() {
    return myLocationButtonClick != null && myLocationButtonClick.onMyLocationButtonClick();
  }

  /** Calls the camera-idle listener now (camera changes also post it by themselves). */
  public void fireCameraIdle() {
    if (cameraIdle != null) {
      cameraIdle.onCameraIdle();
    }
  }

  // ---- Camera ----

  @Implementation protected CameraPosition getCameraPosition() {
    return camera;
  }

  @Implementation protected void moveCamera(CameraUpdate update) {
    cameraTo(target(update), null);
  }

  @Implementation protected void animateCamera(CameraUpdate update) {
    cameraTo(target(update), null);
  }

  @Implementation protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
    cameraTo(target(update), callback);
  }

  /**
   * durationMs is ignored, and the camera jumps at once.
   */
  @Implementation protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
    cameraTo(target(update), callback);
  }

  private CameraPosition target(CameraUpdate update) {
    ShadowCameraUpdateFactory.Move move = ObjectWrapper.unwrap(update.zza());
    return move.from(this);
  }

  // The camera jumps at once; the move and idle events follow in one posted "frame", as a real map
  // reports them after drawing. Several changes before that frame give one idle.
  private void cameraTo(CameraPosition to, GoogleMap.CancelableCallback callback) {
    camera = to;
    if (callback != null) {
      // A second move before the frame does not cancel this callback. Every queued callback gets
      // onFinish, where the real map calls onCancel for an interrupted animation.
      finishing.add(callback);
    }
    if (framePending) {
      return;
    }
    framePending = true;
    main.post(() -> {
      framePending = false;
      if (cameraMoveStarted != null) {
        cameraMoveStarted.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
      }
      if (cameraMove != null) {
        // Fires once per frame, not again and again as during a real animation.
        cameraMove.onCameraMove();
      }
      List<GoogleMap.CancelableCallback> done = new ArrayList<>(finishing);
      finishing.clear();
      for (GoogleMap.CancelableCallback c : done) {
        c.onFinish();
      }
      fireCameraIdle();
    });
  }

  /** The camera that shows the bounds in a width x height view with padding (newLatLngBounds). */
  CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
    double spanX = bounds.northeast.longitude - bounds.southwest.longitude;
    if (spanX < 0) {
      spanX += 360;
    }
    double north = mercatorY(bounds.northeast.latitude), south = mercatorY(bounds.southwest.latitude);
    double tile = 256 * density();
    double zoomX = log2(Math.max(1, width - 2 * padding) / (tile * spanX / 360));
    double zoomY = log2(Math.max(1, height - 2 * padding) / (tile * (south - north)));
    float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
    LatLng centre = new LatLng(latitude((north + south) / 2), bounds.southwest.longitude + spanX / 2);
    return new CameraPosition(centre, zoom, 0, 0);
  }

  int width() {
    return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
  }

  int height() {
    return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
  }

  private float density() {
    return metrics().density;
  }

  private DisplayMetrics metrics() {
    return view != null ? view.getResources().getDisplayMetrics()
        : android.content.res.Resources.getSystem().getDisplayMetrics();
  }

  // ---- Projection: Web Mercator, north up, the world 256dp * 2^zoom wide, target at the centre ----

  @Implementation protected Projection getProjection() {
    // Tilt and bearing are ignored, unlike the real projection.
    final int w = width(), h = height();
    final double world = 256 * density() * Math.pow(2, camera.zoom);
    final double cx = (camera.target.longitude / 360 + 0.5) * world;
    final double cy = mercatorY(camera.target.latitude) * world;
    return stub(Projection.class, (proxy, method, args) -> {
      switch (method.getName()) {
        case "toScreenLocation": {
          LatLng p = (LatLng) args[0];
          double dx = (p.longitude / 360 + 0.5) * world - cx;
          dx -= world * Math.round(dx / world);
          double dy = mercatorY(p.latitude) * world - cy;
          return ObjectWrapper.wrap(new Point((int) Math.round(w / 2.0 + dx), (int) Math.round(h / 2.0 + dy)));
        }
        case "fromScreenLocation": {
          Point p = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
          return at(p.x, p.y, w, h, world, cx, cy);
        }
        case "getVisibleRegion": {
          LatLng nearLeft = at(0, h, w, h, world, cx, cy), nearRight = at(w, h, w, h, world, cx, cy);
          LatLng farLeft = at(0, 0, w, h, world, cx, cy), farRight = at(w, 0, w, h, world, cx, cy);
          LatLngBounds bounds = w >= world
              ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, 179.999999))
              : new LatLngBounds(nearLeft, farRight);
          return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
        }
        default:
          throw unsupported(method.getName());
      }
    });
  }

  private static LatLng at(double x, double y, int w, int h, double world, double cx, double cy) {
    return new LatLng(latitude((cy + y - h / 2.0) / world), ((cx + x - w / 2.0) / world - 0.5) * 360);
  }

  /** Mercator y of a latitude, 0 (north edge) to 1 (south edge). */
  static double mercatorY(double latitude) {
    double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }

  private static double latitude(double mercatorY) {
    return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
  }

  private static double log2(double v) {
    return Math.log(v) / Math.log(2);
  }

  // ---- Overlays ----

  @Implementation protected Marker addMarker(MarkerOptions options) {
    // Options are not checked. A marker without a position is added here, where the real map
    // throws.
    Marker marker = stub(Marker.class, null);
    ((ShadowMarker) Shadow.extract(marker)).init(this, options);
    markers.add(marker);
    return marker;
  }

  @Implementation protected Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = stub(Polyline.class, null);
    ((ShadowPolyline) Shadow.extract(polyline)).init(this, options);
    polylines.add(polyline);
    return polyline;
  }

  void removeMarker(Marker marker) {
    markers.remove(marker);
  }

  void removePolyline(Polyline polyline) {
    polylines.remove(polyline);
  }

  void hideInfoWindows() {
    for (Marker m : markers) {
      ((ShadowMarker) Shadow.extract(m)).hideInfoWindow();
    }
  }

  @Implementation protected void clear() {
    hideInfoWindows();
    markers.clear();
    polylines.clear();
  }

  // ---- Settings ----

  @Implementation protected int getMapType() {
    return mapType;
  }

  @Implementation protected void setMapType(int type) {
    mapType = type;
  }

  @Implementation protected boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }

  @Implementation protected void setMyLocationEnabled(boolean enabled) {
    // Needs no location permission here; the real map throws SecurityException without it.
    myLocationEnabled = enabled;
  }

  // The real UiSettings runs over a delegate keeping its setXxxEnabled flags (all on at first).
  @Implementation protected UiSettings getUiSettings() {
    if (uiSettings == null) {
      uiSettings = stub(UiSettings.class, (proxy, method, args) -> {
        String name = method.getName();
        if (name.equals("setAllGesturesEnabled")) {
          for (String g : GESTURES) {
            uiFlags.put(g + "GesturesEnabled", (Boolean) args[0]);
          }
        } else if (name.startsWith("set")) {
          uiFlags.put(name.substring(3), (Boolean) args[0]);
        } else if (name.startsWith("is")) {
          return uiFlags.getOrDefault(name.substring(2), true);
        } else {
          throw unsupported(name);
        }
        return null;
      });
    }
    return uiSettings;
  }

  // ---- Listeners (the app's, and those android-maps-utils' managers install) ----

  @Implementation protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener l) { markerClick = l; }
  /**
   * The drag, info-window, polyline, polygon and ground-overlay listeners are only kept. Nothing
   * here ever calls them, while the real map does on taps and drags.
   */
  @Implementation protected void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener l) { markerDrag = l; }
  @Implementation protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener l) { infoWindowClick = l; }
  @Implementation protected void setOnInfoWindowLongClickListener(GoogleMap.OnInfoWindowLongClickListener l) { infoWindowLongClick = l; }
  @Implementation protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter a) { infoWindowAdapter = a; }
  @Implementation protected void setOnPolylineClickListener(GoogleMap.OnPolylineClickListener l) { polylineClick = l; }
  @Implementation protected void setOnPolygonClickListener(GoogleMap.OnPolygonClickListener l) { polygonClick = l; }
  @Implementation protected void setOnGroundOverlayClickListener(GoogleMap.OnGroundOverlayClickListener l) { groundOverlayClick = l; }
  @Implementation protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener l) { cameraIdle = l; }
  @Implementation protected void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener l) { cameraMove = l; }
  @Implementation protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener l) { cameraMoveStarted = l; }
  @Implementation protected void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener l) { myLocationButtonClick = l; }

  // ---- Real objects over stand-in delegates ----

  /** Builds the real class through its one-argument constructor taking its Play-services delegate
   *  interface, here a proxy answered by the handler (null: every call fails, naming the method). */
  static <T> T stub(Class<T> type, InvocationHandler handler) {
    for (Constructor<?> c : type.getDeclaredConstructors()) {
      Class<?>[] params = c.getParameterTypes();
      if (params.length == 1 && params[0].isInterface()) {
        Class<?> delegate = params[0];
        Object proxy = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[] {delegate},
            (p, method, args) -> {
              switch (method.getName()) {
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == args[0];
                case "toString": return "map stand-in " + delegate.getName();
                default:
                  if (handler == null) {
                    throw unsupported(method.getName());
                  }
                  return handler.invoke(p, method, args);
              }
            });
        try {
          c.setAccessible(true);
          return type.cast(c.newInstance(proxy));
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalStateException("no delegate constructor in " + type);
  }

  /** The failure for a member the stand-in does not cover, naming the public Maps method that was
   *  called (found on the stack, above the delegate call), else the delegate method. */
  static UnsupportedOperationException unsupported(String delegateMethod) {
    String called = delegateMethod;
    for (StackTraceElement e : new Throwable().getStackTrace()) {
      String cls = e.getClassName();
      String name = e.getMethodName().substring(e.getMethodName().lastIndexOf('$') + 1);
      if (cls.startsWith("com.google.android.gms.maps.") && !cls.contains(".zz") && !cls.contains(".internal.")
          && !name.startsWith("zz") && !name.startsWith("<")) {
        called = cls.substring(cls.lastIndexOf('.') + 1) + "." + name;
        break;
      }
    }
    return new UnsupportedOperationException("The map stand-in (stubs/test/.../maps) does not cover " + called + "()");
  }
}
