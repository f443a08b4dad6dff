/*
 * Builds, once per process, the list of settings items shown by SettingsActivity: a centering
 * switch, a single-choice map type list, a multi-choice bicycle way list, a seek bar and three
 * action items under headers. It then hands that list to the library. It also reads the stored
 * choices back. Keys come from string resources, so the key strings passed to the builders here
 * must match those used by the getters and by SettingsActivity. The getters read the library's
 * shared preferences through the context kept from the first getIntance call.
 */
package net.elbenor.jeff.app.rollerparis.settings;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.hotmail.or_dvir.easysettings.pojos.BasicSettingsObject;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;
import com.hotmail.or_dvir.easysettings.pojos.HeaderSettingsObject;
import com.hotmail.or_dvir.easysettings.pojos.SeekBarSettingsObject;
import com.hotmail.or_dvir.easysettings.pojos.SettingsObject;
import com.hotmail.or_dvir.easysettings.pojos.SwitchSettingsObject;
import com.hotmail.or_dvir.easysettings_dialogs.pojos.ListSettingsObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.elbenor.jeff.app.rollerparis.R;

public class SettingsData {

    /**
     * Built once in the constructor and read by SettingsActivity to inflate the screen. Each
     * item's key is also the preference key its value is stored under.
     */
    public ArrayList<SettingsObject> m_mySettingsList;
    //--------------------------------------------------CONSTRUCTORS----------------------------------------
    private SettingsData(Context context) {

        m_context = context;
        // Joins the three names into the single-string form the multi-choice list uses as its
        // default. GetCurrentBicycleWayTypes splits that form back into names.
        String DefaultBandList = ListSettingsObject.prepareValuesAsSingleString
                        (
                                context.getString(R.string.typeBicycleWayReal),
                                context.getString(R.string.typeBicycleWayBusLine),
                                context.getString(R.string.typeBicycleWayBand)
                        )
                ;
        // Options offered in the bicycle way list. The default above preselects three of these
        // four.
        ArrayList<String> lBicycleWayContent = new ArrayList<String>();
        lBicycleWayContent.add(context.getString(R.string.typeBicycleWayBusLine));
        lBicycleWayContent.add(context.getString(R.string.typeBicycleWayReal));
        lBicycleWayContent.add(context.getString(R.string.typeBicycleWayBand));
        lBicycleWayContent.add(context.getString(R.string.typeOtherBicycleWay));

        // Keys are the displayed map type names, so the stored preference value, which is the
        // chosen name, maps straight to a GoogleMap map type.
        m_mapStrMapType = new HashMap<String, Integer>();
        m_mapStrMapType.put(context.getString(R.string.mapTypePlan),GoogleMap.MAP_TYPE_NORMAL);
        m_mapStrMapType.put(context.getString(R.string.mapTypeSatellite),GoogleMap.MAP_TYPE_SATELLITE);
        m_mapStrMapType.put(context.getString(R.string.mapTypeTerrain),GoogleMap.MAP_TYPE_TERRAIN);
        m_mapStrMapType.put(context.getString(R.string.mapTypeHybride),GoogleMap.MAP_TYPE_HYBRID);

        // Options shown in the map type list. They follow the HashMap's iteration order, not the
        // order of the put calls above, so the on-screen order can differ from plan, satellite,
        // terrain, hybrid.
        ArrayList<String> lMapTypeContent = new ArrayList<String>(m_mapStrMapType.keySet());
        m_mySettingsList = EasySettings.createSettingsArray
                (
                        // About myPosition
                        new HeaderSettingsObject.Builder
                                (
                                        context.getString(R.string.PreferenceCategoryTittleMyPosition)
                                )
                                    .build(),
                        // Display myPosition centered map
                        new SwitchSettingsObject.Builder
                                (
                                        context.getString(R.string.mapCenteringKey),
                                        context.getString(R.string.myPositionTitle),
                                        false
                                )
                                    .setSummary(context.getString(R.string.myPositionSummary))
                                    .setIcon(android.R.drawable.ic_menu_mylocation)
                                    .build()
                       ,

                        // Map Type  Plan, Hybride, Satellite
                        new ListSettingsObject.Builder
                                (
                                        context.getString(R.string.MapTypeKey),
                                        context.getString(R.string.MapTypeTitle),
                                        context.getString(R.string.mapTypePlan),
                                        lMapTypeContent,
                                        context.getString(R.string.ok)
                                )
                                    .addDivider()
                                    .setIcon(android.R.drawable.ic_menu_mapmode)
                                    .setUseValueAsSummary()
                                    .build()
                       ,
                        // About bicycle way
                        new HeaderSettingsObject.Builder
                                (
                                        context.getString(R.string.PreferenceCategoryTittleBicycleWay)
                                )
                                    .build(),
                                // List Bicycle way type
                                new ListSettingsObject.Builder
                                        (
                                                context.getString(R.string.BicycleWayTypeKey),
                                                context.getString(R.string.BicycleWayTypeTitle),
                                                DefaultBandList,
                                                lBicycleWayContent,
                                                context.getString(R.string.Ok)
                                        )
                                    .setIcon(android.R.drawable.ic_menu_mapmode)
                                    .setMultiChoice()
                                    .setUseValueAsSummary()
                                    .setNegativeBtnText(context.getString(R.string.Cancel))
                                    .build()
                       ,
                       // Distance arroundMe
                        new SeekBarSettingsObject.Builder
                        (
                                context.getString(R.string.BicycleArroKey),
                                context.getString(R.string.BicycleArroTitle),

                                1,
                                1,5
                        )
                                .setSummary(context.getString(R.string.BicycleArroTitle))
                                .setIcon(android.R.drawable.ic_menu_search)
                                .setUseValueAsSummary()
                                .addDivider()
                                .build()
                       ,
                        // Other
                        new HeaderSettingsObject.Builder
                                (
                                        context.getString(R.string.PreferenceCategoryTittleOther)
                                )
                                .build()
                       ,
                        // Rate on Google Play
                        new BasicSettingsObject.Builder
                                (
                                        context.getString(R.string.toGooglePlayKey),
                                        context.getString(R.string.toGoPlayStoreTitle)
                                )
                                .setIcon(android.R.drawable.ic_menu_edit)
                                .build()
                       ,
                        // Send application to
                        new BasicSettingsObject.Builder
                                (
                                        context.getString(R.string.shareAppKey),
                                        context.getString(R.string.shareAppTitle)
                                )
                                .setIcon(android.R.drawable.ic_menu_share)
                                .build()
                       ,
                        // About
                        new BasicSettingsObject.Builder
                                (
                                        context.getString(R.string.aboutKey),
                                        context.getString(R.string.aboutTitle)
                                )
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .build()
                );

            // Needs the finished list, so it must come after createSettingsArray.
            EasySettings.initializeSettings(context, m_mySettingsList);
    }

    //---------------------------------------------------------------------------
    public static SettingsData getIntance(Context context) {
        // The first call builds the instance with the context given. Later calls ignore their
        // argument and return the same object, so m_context stays the one from the first call.
        if (m_instance == null) {
            m_instance = new SettingsData(context);
        }
        return m_instance;
    }

    //----------------------------------------------PRIVATE MEMBERS-----------------------------------------------
    private static SettingsData m_instance=null;
    private HashMap<String,Integer> m_mapStrBicycleWayType;
    private Context m_context;
    private Map<String,Integer> m_mapStrMapType;
    //----------------------------------------------PUBLIC METHODS-----------------------------------------------
    public int GetCurrentMapTypeId()
    {
        // Falls back to the plan when no map type has been chosen, the default passed to getString
        // below.
        int re=GoogleMap.MAP_TYPE_NORMAL;
        // Reads the same key the map type list item was built with. If the resource used here
        // differed from the one in the constructor, the stored choice would never be found and the
        // plan would always be returned.
        String CurrentMapType = EasySettings.retrieveSettingsSharedPrefs(m_context).getString(m_context.getString(R.string.MapTypeKey),m_context.getString(R.string.mapTypePlan) /* valeur par defaut*/);

        // A stored name that is not a key, for example after the app language changed the
        // resource strings, keeps the plan default.
        Integer iMapType=m_mapStrMapType.get(CurrentMapType);
        if( iMapType != null ) {
            re=iMapType;
        }
        return re;
    }

    /**
     * Returns the chosen bicycle way names. With no stored value, it returns the single
     * typeBicycleWayAll string.
     */
    public ArrayList<String> GetCurrentBicycleWayTypes()
    {
        ArrayList<String> re;
        String BicycleWays="";

        BicycleWays=EasySettings.retrieveSettingsSharedPrefs(m_context).getString(m_context.getString(R.string.BicycleWayTypeKey),m_context.getString(R.string.typeBicycleWayAll) /* valeur par defaut*/);

        // multi-choice values are stored as one string joined by this separator
        re= new ArrayList<String>(Arrays.asList(BicycleWays.split(",-,-,-,-")));

        // A stored "A,-,-,-,-B" gives [A, B], and a single name gives a one-element list. An empty
        // stored string gives a list holding one empty string, because split keeps the sole
        // element.
        return re;
    }

}
