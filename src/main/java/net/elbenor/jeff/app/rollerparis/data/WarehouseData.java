/*
 * Holds app-wide state in one lazily created instance whose public fields callers read and write
 * directly: the loaded lists of fountains, spots, rambles, associations, courses, weather and
 * restrooms, plus, for several of them, a list position, last selection, map camera position and
 * current filter label. updatePosition takes the device location, stores the distance to each
 * spot, fountain and restroom in that item's m_fDistance, and then sorts those three lists in
 * place by distance through their comparators.
 */
package net.elbenor.jeff.app.rollerparis.data;

import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Collections;

import net.elbenor.jeff.app.rollerparis.data.associations.AssociationData;
import net.elbenor.jeff.app.rollerparis.data.courses.CourseData;
import net.elbenor.jeff.app.rollerparis.data.fountains.ComparatorFountains;
import net.elbenor.jeff.app.rollerparis.data.fountains.FountainData;
import net.elbenor.jeff.app.rollerparis.data.rambles.RambleData;
import net.elbenor.jeff.app.rollerparis.data.restrooms.ComparatorRestrooms;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;
import net.elbenor.jeff.app.rollerparis.data.spot.ComparatorSpot;
import net.elbenor.jeff.app.rollerparis.data.spot.SpotData;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherDay;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherHour;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherHours;
import net.elbenor.jeff.app.rollerparis.data.weather.DataWeatherUnit;

public class WarehouseData {

    /**
     * Indexes into each item's geo_point_2d array: element 0 is read as latitude and element 1 as
     * longitude in updatePosition.
     */
    static public int LATITUDE_INDEX = 0;
    static public int LONGITUDE_INDEX = 1;

    /**
     * Restroom filter: only open ones, or open and closed; m_ERestroomResearchStatus starts with
     * the broader option.
     */
    public enum ERestroomResearchStatus {
        ERestroomResearchStatusOpen,
        ERestroomResearchStatusOpenAndClose
    }

    /**
     * The single instance handed out by getIntance; null until its first call.
     */
    private static  WarehouseData m_warehouseData = null;

    public boolean m_bLocationFind = false;

    // Fontaines
    public FountainData m_FountainDataAlone = null;
    /**
     * Starts null, unlike the spot list, so updatePosition skips fountains until a list is
     * assigned here.
     */
    public ArrayList<FountainData> m_arrListFountains = null;
    public CameraPosition   m_LastFountainCameraPosition = null;
    public int m_iCurrentPositionFounctainList = 0;
    public int m_iLastIdFounctainListSelected = -1;
    public int m_iCurrentArrondissement = 1;
    public double m_dCenterPositionFountainLatitude;
    public double m_dCenterPositionFountainLongitude;


    // Spots
    public ArrayList<SpotData> m_arrListSpots = new ArrayList<>();
    public SpotData m_spotAlone = null;
    public CameraPosition   m_LastSpotCameraPosition = null;
    public int m_iLastIdSpotListSelected = -1;
    public int m_iCurrentPositionSpotList = 0;
    public ArrayList<Pair<String, Integer>> m_arrListSpotType = null;
    public String   m_strCurrentSpotType = "Tous types"; // TODO il faut utiliser getNameSpotTypeAll
    public int m_iRessourceBackId = 0;

    // Rambles
    public ArrayList<RambleData> m_arrListRambles = new ArrayList<>();
    public int m_iCurrentPositionRambleList = 0;
    public String m_strCurrentRambleRythm = "Tous les rythmes"; // TODO il faut utiliser getRythmAll

    // Associations
    public ArrayList<AssociationData> m_arrAssociationData = new ArrayList<>();
    public int  m_iLastIndexAssociationListSelected = -1;

    // Cours
    public ArrayList<CourseData> m_arrListCourses = new ArrayList<>();
    public int m_iCurrentPositionCourseList = 0;
    public int m_iCurrentCourseIndex = 0;
    public ArrayList<Pair<String, Integer>> m_arrListLevelCourse = null;
    public String m_strCurrentCourseLevel = "Tous les niveaux"; // TODO il faut utiliser getCourseLevelAll

    // Meteo
    public DataWeatherUnit m_WeatherUnit;
    public ArrayList<DataWeatherDay> m_arrListDataWeatherDay = new ArrayList<>();
    public ArrayList<DataWeatherHour> m_arrWeatherHours = new ArrayList<>();
    public DataWeatherHours m_DataWeatherHours;


    // WC
    public ArrayList<RestroomsData> m_arrListRestroom = null;
    public ArrayList<String> m_arrListOtherCategory = new ArrayList<>();
    public String m_strCurrentTypeRestroom = "Tout type de WC";
    public int m_iCurrentPositionRestroomList = 0;
    public CameraPosition m_LastRestroomCameraPosition = null;
    public RestroomsData m_RestroomDataAlone = null;
    public int m_iLastIdRestroomListSelected = -1;
    public ERestroomResearchStatus m_ERestroomResearchStatus = ERestroomResearchStatus.ERestroomResearchStatusOpenAndClose;

    // Pistes cyclables
    public CameraPosition m_LastBicycleWayCameraPosition = null;
    public ArrayList<Integer> m_arrListCurrentBicycleWaytype = new ArrayList<>();   // Ce sont des idRessource donc on peut mettre un type à part

    private WarehouseData() {

    }

    /**
     * Creates the instance on first use and returns that same object afterwards, so every caller
     * reads and changes one shared set of fields.
     */
    public static WarehouseData getIntance() {
        if (m_warehouseData == null) {
            m_warehouseData = new WarehouseData();
        }
        return m_warehouseData;
    }

    /**
     * Each of the three lists is handled only when non-null, and each is sorted in place, so any
     * index stored before this call now refers to whatever item sits at that index after the sort.
     */
    public void    updatePosition(Location aLocation) {
        if (m_arrListSpots != null) {
            // One Location is reused for the whole list, its latitude and longitude overwritten
            // for each item instead of allocating one per item.
            Location spotLocaltion =  new Location("spot");

            for (SpotData aSpot : m_arrListSpots) {
                spotLocaltion.setLatitude(aSpot.m_fLatitude);
                spotLocaltion.setLongitude(aSpot.m_fLongitude);

                // distanceTo returns meters as a float; spots use their own latitude and longitude
                // fields, while fountains and restrooms read geo_point_2d.
                aSpot.m_fDistance = aLocation.distanceTo(spotLocaltion);
            }


            // The order comes from ComparatorSpot in its distance mode, which compares the
            // m_fDistance values set just above.
            Collections.sort(m_arrListSpots, new ComparatorSpot(ComparatorSpot.EComparatorType.EComparatorDistance));

        }

        if (m_arrListFountains != null) {
            Location fountainLocation = new Location("fountain");

            for (FountainData aFountain: m_arrListFountains) {

                fountainLocation.setLatitude(aFountain.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX]);
                fountainLocation.setLongitude(aFountain.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);

                aFountain.m_fDistance = aLocation.distanceTo(fountainLocation);
            }

            // Sorted only after every fountain has its new distance, so the comparator never mixes
            // old and new values.
            Collections.sort(m_arrListFountains, new ComparatorFountains(ComparatorFountains.EComparatorType.EComparatorDistance));
        }

        if (m_arrListRestroom != null) {
            Location restroomLocation = new Location("restroom");

            for (RestroomsData aRestroom: m_arrListRestroom) {
                restroomLocation.setLatitude(aRestroom.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX]);
                restroomLocation.setLongitude(aRestroom.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);

                aRestroom.m_fDistance = aLocation.distanceTo(restroomLocation);
            }

            // Same pattern as fountains, with ComparatorRestrooms in distance mode ordering the
            // list.
            Collections.sort(m_arrListRestroom, new ComparatorRestrooms(ComparatorRestrooms.EComparatorType.EComparatorDistance));
        }

    }
}
