/*
 * Shows one course from the shared course list, picked by WarehouseData's current index, as a KML
 * trace on a Google map. A header above it holds the name, level, distance and a collapsible
 * comment. If the index is out of range the course stays null, isDataAvailable reports false and
 * startProcessToGetData sends the user to the course list. addItemsOnMap loads the trace from the
 * cache or an app resource, then moveCameraToKml fits the camera to it, adds start and finish
 * markers for non-loop courses and creates the marker popup manager. The popup follows camera
 * moves, opens on marker clicks, and is hidden on pause or while the header panel animates.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.codesgood.views.JustifiedTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlLineString;
import com.google.maps.android.data.kml.KmlPlacemark;

import java.io.IOException;
import java.io.InputStream;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreData;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.courses.CourseData;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

import org.xmlpull.v1.XmlPullParserException;

public class CourseGoogleMapFragment extends DisplayDataOnGoogleMapWithGetDataFragment implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {

    /**
     * Null when the stored index is past the end of the course list. Most methods check it before
     * use.
     */
    protected CourseData m_courseData = null;
    /**
     * Created in moveCameraToKml, so it stays null until a trace has been loaded.
     */
    protected MarkerPopupManagerCourses m_MarkerPopupManagerCourses = null;

    /**
     * Both views are looked up only when a course exists. The title-row listener that uses them is
     * registered in the same branch, so onClick never sees them null.
     */
    protected ExpandableLayout m_expandableLayoutCourseDetails;
    protected ImageView m_ivMore;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // Set before super.onCreateView runs, so the layout, the back-key target and the menu are
        // in place while the base fragment builds the view.
        m_iFragmentLayoutId = R.layout.fragment_course_google_map;
        m_iBackKeyFragmemntRessourceId = R.id.navigation_course_list;
        m_iMenuToolbarRessourceId = R.menu.menu_toolbar_type_map_setting;

        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Guards the list access. When it fails, the header keeps the layout's default content and
        // no click or expansion listener is set.
        if (WarehouseData.getIntance().m_iCurrentCourseIndex < WarehouseData.getIntance().m_arrListCourses.size())
        {
            View llCourseTittle = fragmentView.findViewById(R.id.llCourseTittle);
            llCourseTittle.setOnClickListener(this);
            m_ivMore = fragmentView.findViewById(R.id.ivMore);
            m_courseData = WarehouseData.getIntance().m_arrListCourses.get(WarehouseData.getIntance().m_iCurrentCourseIndex);
            m_expandableLayoutCourseDetails = fragmentView.findViewById(R.id.expandable_layout_0);
            m_expandableLayoutCourseDetails.setOnExpansionUpdateListener(this);

            TextView textView = fragmentView.findViewById(R.id.tvCourseTitle);
            textView.setText(m_courseData.m_strName);

            textView = fragmentView.findViewById(R.id.tvCourseLevelAndDistance);
            // The format string receives the level first, then the distance.
            textView.setText(String.format(getString(R.string.CourseLevelDistance), m_courseData.m_strLevel, m_courseData.m_strDistance));

            JustifiedTextView justifiedTextView = fragmentView.findViewById(R.id.tvCourseComment);
            justifiedTextView.setText(m_courseData.m_strComment);
        }
        return fragmentView;
    }


    @Override
    protected boolean isDataAvailable() {
        return (m_courseData != null);
    }

    @Override
    protected void startProcessToGetData ()
    {
        // There is nothing to fetch here. The user is sent back to the course list to choose a
        // course.
        final NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navController.navigate(R.id.navigation_course_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a course the map will send the user back to the list.
        if (m_courseData != null)
            ((MainActivity)getActivity()).sendEventDisplayFragment("Course " + m_courseData.m_strName + " on Google Map");
        // The popup is hidden in onPause and shown again here, but only once a trace has created
        // it.
        if (m_MarkerPopupManagerCourses != null)
            m_MarkerPopupManagerCourses.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_MarkerPopupManagerCourses != null)
            m_MarkerPopupManagerCourses.hide();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        // The menu is cleared first so a repeated call does not stack the main toolbar items on
        // earlier ones. The base implementation is called after that.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The up arrow navigates to the course list. Other items go to the base class.
        if (item.getItemId() == android.R.id.home)
        {
            final NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            navController.navigate(R.id.navigation_course_list);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    void addItemsOnMap()
    {
        try
        {
            // With no course selected, nothing is drawn.
            if (m_courseData == null) return;

            final CacheStoreData cacheStoreData = new CacheStoreData("kml", "http://www.rollerapp.example/appmobile/RollerAParis/Rambles/1.0/", getContext());
            KmlLayer layer;
            // A cached copy keyed by the course's raw id takes precedence over the resource
            // bundled in the app under that same name.
            if (cacheStoreData.isDataExist(m_courseData.m_strRawId))
            {
                InputStream fileInputStream = cacheStoreData.getData(m_courseData.m_strRawId);
                layer = new KmlLayer(m_Map, fileInputStream, getContext());
            }
            else
            {
                // getIdentifier returns 0 when no raw resource has that name. Then an error dialog
                // is shown with the course list as its navigation target, and nothing is drawn.
                int iRambleId = getResources().getIdentifier(m_courseData.m_strRawId, "raw", getContext().getPackageName());
                if (iRambleId != 0)
                    layer = new KmlLayer(m_Map, iRambleId, getContext());
                else
                {
                    Tools.ShowAlertDialogWithAction(getContext(), getActivity(), getString(R.string.errorImpossibleToGetCourseTrace), R.id.navigation_course_list);
                    return;
                }
            }
            // Parse and I/O failures below are logged and get the same error dialog.
            layer.addLayerToMap();

            // The camera is fitted and the markers are added only after the layer is on the map.
            moveCameraToKml(layer);
        }
        catch (XmlPullParserException ex)
        {
            ex.printStackTrace();
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(), getString(R.string.errorImpossibleToGetCourseTrace), R.id.navigation_course_list);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            Tools.ShowAlertDialogWithAction(getContext(), getActivity(), getString(R.string.errorImpossibleToGetCourseTrace), R.id.navigation_course_list);
        }
    }

    /**
     * Uses only the first placemark of the first container and expects both to exist. The popup
     * manager is created before any geometry check, so it exists even when the placemark is not a
     * LineString. Only a LineString with at least one point adds markers and moves the camera.
     */
    private void moveCameraToKml(KmlLayer kmlLayer)
    {
        //Retrieve the first container in the KML layer
        KmlContainer container = kmlLayer.getContainers().iterator().next();
        //Retrieve the first placemark in the container
        KmlPlacemark placemark = container.getPlacemarks().iterator().next();
        m_MarkerPopupManagerCourses = new MarkerPopupManagerCourses(m_Map, getActivity(), getView(), R.drawable.ic_ramble);

        if (placemark.getGeometry().getGeometryType().equals("LineString"))
        {
            KmlLineString lineString = (KmlLineString)placemark.getGeometry();
            if (lineString.getGeometryObject().size() > 0)
            {
                if (!m_courseData.m_bIsBoucle)
                {
                    //On ajoute le départ et l'arrivé
                    m_MarkerPopupManagerCourses = new MarkerPopupManagerCourses(m_Map, getActivity(), getView(), R.drawable.ic_ramble);
                    // Start and finish markers go on the first and last points of the line, each
                    // tagged with the course data.
                    m_Map.addMarker(new MarkerOptions().position(lineString.getGeometryObject().get(0)).title(getString(R.string.CourseMarkerTitle))).setTag(m_courseData);
                    m_Map.addMarker(new MarkerOptions().position(lineString.getGeometryObject().get(lineString.getGeometryObject().size()-1)).title(getString(R.string.CourseMarkerTitle))).setTag(m_courseData);
                }
                // Création d'un Builder pour placer les points
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Every point of the line goes into the bounds so the whole trace fits on screen.
                for (LatLng latlng:lineString.getGeometryObject()) {
                    builder.include(latlng);
                }
                LatLngBounds bounds = builder.build();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
                int iMarginPourc = 10;
                // The padding is 10 percent of the screen width in pixels, for example 108 px on a
                // screen 1080 px wide.
                int iMargin = (displayMetrics.widthPixels * iMarginPourc)/100;
                // Construction des bornes
                int width = this.getResources().getDisplayMetrics().widthPixels;
                // The full display size is passed as the map size. newLatLngBounds with an
                // explicit width and height does not depend on the map view having been laid out.
                int height = this.getResources().getDisplayMetrics().heightPixels;
                // Déplacement de la caméra
                m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, iMargin));
            }
        }
    }

    /**
     * Nothing here depends on where the camera stops.
     */
    @Override
    public void onCameraIdle()
    {
    }

    @Override
    public void onCameraMove() {
        // Keeps the popup anchored to its marker while the camera moves; there is none without a trace.
        if (m_MarkerPopupManagerCourses != null)
            m_MarkerPopupManagerCourses.updatePositionPopup();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        m_Map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        // Markers exist only after moveCameraToKml, which creates the popup manager before adding
        // any, so the manager is set whenever this runs.
        m_MarkerPopupManagerCourses.showForNewMarker(marker);
        // Event was handled by our code, do not launch default behaviour
        return true;
    }

    @Override
    public void onClick(View v) {
        // Toggles the details panel and swaps the icon: plus when collapsed, minus when expanded.
        if (v.getId() == R.id.llCourseTittle)
        {
            if (m_expandableLayoutCourseDetails.isExpanded())
            {
                m_ivMore.setImageDrawable(getContext().getDrawable(R.drawable.ic_plus));
                m_expandableLayoutCourseDetails.collapse();
            }
            else
            {
                m_ivMore.setImageDrawable(getContext().getDrawable(R.drawable.ic_less));
                m_expandableLayoutCourseDetails.expand();
            }
        }
    }

    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
        // An open popup is hidden as soon as the panel starts to expand or collapse. Nothing
        // reopens it when the animation ends.
        if (state == ExpandableLayout.State.EXPANDING || state == ExpandableLayout.State.COLLAPSING)
        {
            if (m_MarkerPopupManagerCourses != null && m_MarkerPopupManagerCourses.isShowing())
            {
                m_MarkerPopupManagerCourses.hide();
            }
        }
    }
}
