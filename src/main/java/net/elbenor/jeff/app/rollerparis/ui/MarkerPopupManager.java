/*
 * Keeps at most one MarkerPopUp above a marker on a GoogleMap and moves it with the map. The
 * constructor works out how far above the marker point the popup sits from the marker and arrow
 * drawable heights. show() builds the popup lazily for the stored marker, hide() dismisses it and
 * drops it, and updatePositionPopup() places it at the marker's screen point. Callers must call
 * updatePositionPopup on camera moves. As the popup's AskAction, it logs and starts directions on
 * navigation, and leaves share and click empty for subclasses.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;

/*
** Class works in some activity context (Activity, Fragment, etc...)
 */
public class MarkerPopupManager implements MarkerPopUp.AskAction
{
    protected GoogleMap m_Map;
    protected Activity m_Activity;
    protected Marker m_Marker;
    /**
     * Null whenever no popup is built; show() uses that to decide whether to rebuild.
     */
    protected MarkerPopUp m_PopupWindow;
    protected View m_ViewFragment;
    /**
     * Vertical lift in pixels from the marker's screen point to the popup's top-left corner.
     */
    protected int m_iOffset;
    /**
     * Measured popup width, used to centre it horizontally over the marker.
     */
    protected int m_iWidth;
    protected int m_iHeight;

    MarkerPopupManager( GoogleMap googleMap, Activity activity,View ViewFragment, int iMarkerMapImage, int iOffsetReduction)
    {
        m_Map = googleMap;
        m_Activity = activity;
        m_ViewFragment = ViewFragment;

        Drawable drawableArrow = m_Activity.getResources().getDrawable(R.drawable.ic_arrow_down);



        Drawable drawableMarker = m_Activity.getResources().getDrawable(iMarkerMapImage);

        // Lifts the popup above the marker by marker height plus arrow height, minus
        // iOffsetReduction; for example 48 + 24 - 0 = 72 px.
        m_iOffset = (drawableMarker.getIntrinsicHeight() + drawableArrow.getIntrinsicHeight()) - iOffsetReduction;
    }

    private void buildPopup( Marker marker )
    {
        LayoutInflater layoutInflater = m_Activity.getLayoutInflater();
        View vPopup = layoutInflater.inflate(R.layout.marker_popup, null);

        // This manager is the popup's AskAction, so its share, navigation and click methods
        // receive the button events.
        m_PopupWindow = new MarkerPopUp( vPopup, marker, this);

        WindowManager wm = m_Activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Measured against the screen size so m_iWidth and m_iHeight can centre the popup above
        // the marker; raw sizes would be read as unbounded measure specs.
        vPopup.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        m_iWidth = vPopup.getMeasuredWidth();
        m_iHeight = vPopup.getMeasuredHeight();

        // Stored before positioning, because updatePositionPopup reads m_Marker.
        m_Marker = marker;

        updatePositionPopup();
    }
    public boolean isTheSameMarker( Marker marker)
    {
        // Markers are matched by exact latitude and longitude, not by identity, so two markers at
        // the same point count as the same. With no stored marker the result is false.
        if(m_Marker != null && m_Marker.getPosition().latitude == marker.getPosition().latitude && m_Marker.getPosition().longitude == marker.getPosition().longitude )
            return true;
        else
            return false;
    }

    public void showForNewMarker( Marker Marker)
    {
        // Stored first; hide() then drops any old popup so that show() rebuilds the content for
        // this marker.
        m_Marker = Marker;
        hide();
        show();
    }

    public boolean isShowing()
    {
        if( m_PopupWindow != null )
        {
            return m_PopupWindow.isShowing();
        }
        else
        {
            return false;
        }
    }

    public Marker getMarker()
    {
        return m_Marker;
    }

    public void show()
    {
        // An existing popup is kept and only moved. With no stored marker nothing is built.
        if( m_PopupWindow == null && m_Marker != null )
        {
            buildPopup(m_Marker);
        }
        updatePositionPopup();
    }
    public void hide()
    {
        if( m_PopupWindow != null )
        {
            m_PopupWindow.dismiss();
            // Setting the field to null forces the next show() to inflate a fresh popup.
            m_PopupWindow = null;
        }
    }

    public void updatePositionPopup()
    {
        if( m_Marker != null )
        {
            if ( m_PopupWindow != null )
            {
                LatLngBounds latLngBounds = m_Map.getProjection().getVisibleRegion().latLngBounds;
                // A marker outside the visible region gets its popup dismissed but kept. Once the
                // marker is back in view, isShowing is false and the popup is shown again.
                if (latLngBounds.contains(m_Marker.getPosition()))
                {
                    if (m_PopupWindow.isShowing() == false)
                    {
                        // The window is first shown at 0,0 and then moved into place by the update
                        // below.
                        m_PopupWindow.showAtLocation(m_ViewFragment, Gravity.NO_GRAVITY, 0, 0);
                    }

                    Point mapPoint = m_Map.getProjection().toScreenLocation(m_Marker.getPosition());
                    int x = mapPoint.x - m_iWidth / 2;
                    int y = mapPoint.y - m_iOffset;
                    // For a marker at screen point (500, 800) with width 300 and offset 72, the
                    // popup goes to (350, 728). Passing -1, -1 keeps its current size.
                    m_PopupWindow.update(x, y, -1, -1);
                }
                else
                {
                    m_PopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * No-op here; MarkerPopupManagerCourses overrides it.
     */
    @Override
    public void onShareData(Marker Marker)
    {

    }

    @Override
    public void onSendNavigation(Marker marker)
    {
        String[] arrSnippetTitleAdress = marker.getTitle().split("::");
        String strTitle = null;
        // The length check matters: a title of just "::" splits to an empty array, and then no
        // event is sent.
        if( arrSnippetTitleAdress.length > 0 )
        {
            strTitle = "Navigation to " + arrSnippetTitleAdress[0];
        }

        if( strTitle != null )
        {
            ((MainActivity) m_Activity).sendEventClickButton( strTitle);
        }

        // The coordinates are narrowed to float before being passed on.
        float fLatitude = (float) marker.getPosition().latitude;
        float fLongitude = (float) marker.getPosition().longitude;

        ((MainActivity) m_Activity).startGoogleMapDirection( fLatitude, fLongitude );
    }

    @Override
    public void onClick(Marker Marker)
    {

    }
}
