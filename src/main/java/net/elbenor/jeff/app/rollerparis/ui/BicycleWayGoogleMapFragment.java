/*
 * Shows Paris cycle ways on a Google map, filtered by way type and by the arrondissement under the
 * camera. The selected types and the last camera position live in the WarehouseData singleton, so
 * they outlast this fragment. onResume fills the type list from settings when it is empty, then
 * rebuilds the display if the map already exists. onActionWhenMapReady places the camera and
 * creates a BicycleWayDataManager, and the toolbar popup adds or removes types. Each time the
 * camera stops, onCameraIdle turns its target into an arrondissement number and passes it to the
 * manager.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.hotmail.or_dvir.easysettings.pojos.EasySettings;
import com.rahman.dialog.Activity.SmartDialog;
import com.rahman.dialog.ListenerCallBack.SmartDialogClickListener;
import com.rahman.dialog.Utilities.SmartDialogBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.bicycleWayData.BicycleWayDataManager;
import net.elbenor.jeff.app.rollerparis.settings.SettingsData;

public class BicycleWayGoogleMapFragment extends DisplayDataOnGoogleMapFragment implements GoogleMap.OnCameraIdleListener {

    /**
     * Created in onActionWhenMapReady from the first selected type. onResume sets it back to null
     * so it is rebuilt with the current selection.
     */
    protected BicycleWayDataManager m_BicycleWayDataManager = null;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // Set before super.onCreateView runs, so they are in place while the base fragment builds
        // the view.
        m_iFragmentLayoutId = R.layout.fragment_bicycle_way_google_map;
        m_iMenuToolbarRessourceId = R.menu.menu_toolbar_cycleway;
        m_bFragmentSupportCenterMapOnMyPosition = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).sendEventDisplayFragment("Bicycle Google Map");

        //Message de bienvenue au premier affichage
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The flag is written before the dialog is shown, so the welcome appears once even if the
        // user leaves without tapping OK. Only the key's presence is tested, not its value.
        if (!prefs.contains("FirstTime"))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FirstTime", true);
            editor.commit();

            SmartDialogBuilder smartDialogBuilder = new SmartDialogBuilder(getContext());
            smartDialogBuilder
                    .setTitle(getString(R.string.titleWelcomeBicycleWay))
                    .setSubTitle(getString(R.string.messageWelcomeBicycleWay))
                    .setCancalable(false)
                    .setNegativeButtonHide(true)
                    .setPositiveButton("OK", new SmartDialogClickListener() {
                        @Override
                        public void onClick(SmartDialog smartDialog) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("FirstTime", true);
                            editor.commit();
                            smartDialog.dismiss();
                        }
                    })
                    .build().show();
        }

        // The list is filled only while it is empty. It is kept in the singleton, so later resumes
        // reuse the user's popup choices instead of reloading settings.
        if (WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.isEmpty())
        {
            // The keys are the localized type labels. A stored setting is kept only if it equals a
            // label in the current language; any other value is dropped silently, and when none is
            // left (nothing ticked, the "all" default, another language) every type is shown.
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put(getString(R.string.typeBicycleWayReal), R.id.typeBicycleWayReal);
            map.put(getString(R.string.typeBicycleWayBusLine), R.id.typeBicycleWayBusLine);
            map.put(getString(R.string.typeBicycleWayBand), R.id.typeBicycleWayBand);
            map.put(getString(R.string.typeOtherBicycleWay), R.id.typeOtherBicycleWay);
            for (String strTypeBicycleWay : SettingsData.getIntance(getContext()).GetCurrentBicycleWayTypes())
            {
                if (map.containsKey(strTypeBicycleWay))
                    WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.add(map.get(strTypeBicycleWay));
            }
            if (WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.isEmpty())
                WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.addAll(map.values());
        }


        // When the map is already up, the old manager is cleared and dropped so
        // onActionWhenMapReady builds a fresh one from the current type list. On a first start
        // m_Map is still null and this is skipped.
        if (m_Map != null)
        {
            m_BicycleWayDataManager.clear();
            m_BicycleWayDataManager = null;
            onActionWhenMapReady();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (m_Map != null) {
            // Saved so onActionWhenMapReady can restore the same view the next time the map is
            // shown, unless the map is centred on the user's position.
            WarehouseData.getIntance().m_LastBicycleWayCameraPosition = m_Map.getCameraPosition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The type popup is rebuilt on each tap. Each of the four type entries gets its title
        // recoloured in that type's line colour, and the all entry stays plain.
        if (item.getItemId() == R.id.actionbar_type_cycleway) {
            View menuItemView = getActivity().findViewById(R.id.actionbar_type_cycleway);
            PopupMenu popup = new PopupMenu(getContext(), menuItemView);


            MenuItem menuItem = popup.getMenu().add(Menu.NONE, R.id.typeBicycleWayReal, 1, R.string.typeBicycleWayReal);
            SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
            // The colour span covers the whole title, from index 0 to its length.
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.colorMainCycleWay)), 0,     spanString.length(), 0);
            menuItem.setTitle(spanString);

            menuItem = popup.getMenu().add(Menu.NONE, R.id.typeBicycleWayBusLine, 1, R.string.typeBicycleWayBusLine);
            spanString = new SpannableString(menuItem.getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.colorBusCycleWay)), 0,     spanString.length(), 0);
            menuItem.setTitle(spanString);

            menuItem = popup.getMenu().add(Menu.NONE, R.id.typeBicycleWayBand, 1, R.string.typeBicycleWayBand);
            spanString = new SpannableString(menuItem.getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.colorBandCycleWay)), 0,     spanString.length(), 0);
            menuItem.setTitle(spanString);

            menuItem = popup.getMenu().add(Menu.NONE, R.id.typeOtherBicycleWay, 1, R.string.typeOtherBicycleWay);
            spanString = new SpannableString(menuItem.getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.colorOtherTypeCycleWay)), 0,     spanString.length(), 0);
            menuItem.setTitle(spanString);

            popup.getMenu().add(Menu.NONE, R.id.typeBicycleWayAll, 1, R.string.typeBicycleWayAll);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    if (item.getItemId() == R.id.typeBicycleWayAll)
                    {
                        // For all, the manager and the list are cleared, then each of the four
                        // types is added back and displayed one by one. The list ends with exactly
                        // four entries and no duplicates.
                        m_BicycleWayDataManager.clear();
                        WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.clear();
                        WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.add(R.id.typeBicycleWayBusLine);
                        m_BicycleWayDataManager.updateDisplay(R.id.typeBicycleWayBusLine, WarehouseData.getIntance().m_iCurrentArrondissement);
                        WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.add(R.id.typeBicycleWayBand);
                        m_BicycleWayDataManager.updateDisplay(R.id.typeBicycleWayBand, WarehouseData.getIntance().m_iCurrentArrondissement);
                        WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.add(R.id.typeBicycleWayReal);
                        m_BicycleWayDataManager.updateDisplay(R.id.typeBicycleWayReal, WarehouseData.getIntance().m_iCurrentArrondissement);
                        WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.add(R.id.typeOtherBicycleWay);
                        m_BicycleWayDataManager.updateDisplay(R.id.typeOtherBicycleWay, WarehouseData.getIntance().m_iCurrentArrondissement);
                    }
                    else
                    {
                        // Any other entry toggles its type: if present it is removed, if absent it
                        // is added. Then the manager updates that one type for the current
                        // arrondissement.
                        if (WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.contains(item.getItemId()))
                        {
                            // Removal goes through indexOf because remove with an int argument
                            // would treat the resource id as a list position, not as the element
                            // to remove.
                            WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.remove(WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.indexOf(item.getItemId()));
                        }
                        else
                        {
                            WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.add(item.getItemId());
                        }
                        m_BicycleWayDataManager.updateDisplay(item.getItemId(), WarehouseData.getIntance().m_iCurrentArrondissement);
                    }
                    return true;
                }
            });

            popup.show();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        // The popup handles the choice, so the toolbar tap is reported as consumed.
        return true;
    }

    @Override
    protected void onActionWhenMapReady()
    {
        // Registers this fragment so onCameraIdle runs whenever the camera stops.
        m_Map.setOnCameraIdleListener(this);

        SharedPreferences prefs = EasySettings.retrieveSettingsSharedPrefs(getContext());
        // The stored arrondissement setting, 3 when absent. It picks the default zoom and is
        // handed to the manager's constructor.
        int iStoredBicycleArrondissement = prefs.getInt(getString(R.string.BicycleArroKey), 3);
        if (!isCenterOnMyPosition())
        {
            if (WarehouseData.getIntance().m_LastBicycleWayCameraPosition != null)
            {
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(WarehouseData.getIntance().m_LastBicycleWayCameraPosition);
                m_Map.moveCamera(cu);
            }
            else
            {
                // With no saved view, the camera goes to fixed coordinates. Zoom is 13 when the
                // stored setting is above 2 and 14 otherwise, so the default 3 gives 13.
                m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8523239, 2.3546558), iStoredBicycleArrondissement > 2 ? 13 : 14));
            }
        }

        if (m_BicycleWayDataManager == null)
        {
            // The constructor receives only the first selected type, and get(0) requires at least
            // one selected type.
            m_BicycleWayDataManager = new BicycleWayDataManager(getContext(), m_Map, WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.get(0), iStoredBicycleArrondissement);
        }
        // With several types, the manager is cleared and every type is redrawn for the current
        // arrondissement. With one type, the one given to the constructor is left as is. For
        // example, [Real, Band] builds with Real, then clears and updates Real and Band.
        if (WarehouseData.getIntance().m_arrListCurrentBicycleWaytype.size() > 1)
        {
            m_BicycleWayDataManager.clear();
            for (Integer integer : WarehouseData.getIntance().m_arrListCurrentBicycleWaytype)
            {
                m_BicycleWayDataManager.updateDisplay(integer.intValue(), WarehouseData.getIntance().m_iCurrentArrondissement);
            }
        }
    }


    /**
     * Asks the geocoder for at most one address at the camera target. The arrondissement is
     * updated only when the locality is exactly "Paris" (case-sensitive) and the postal code lies
     * between 75001 and 75020. It is then stored in the singleton and the manager is refreshed.
     * Any other place leaves the current arrondissement unchanged.
     */
    @Override
    public void onCameraIdle()
    {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getContext(), Locale.getDefault());

        try {
            LatLng ll = m_Map.getCameraPosition().target;
            // An IOException here, such as when no geocoding service is reachable, or a postal code
            // that is missing or not a number, is only logged, and the current arrondissement stays
            // unchanged.
            addresses = geocoder.getFromLocation(ll.latitude, ll.longitude, 1);
            if (addresses.size() > 0) // if it is 0, that means the provided latitude and longitude does not have any corresponding data on Google Maps.
            {
                String strLocality = addresses.get(0).getLocality();
                if (strLocality != null && strLocality.equals("Paris"))
                {
                    String strPostalCode = addresses.get(0).getPostalCode();
                    int iPostalCode = Integer.parseInt(strPostalCode);
                    if (iPostalCode > 75000 && iPostalCode < 75021)
                    {
                        // For example, postal code 75011 gives arrondissement 11. 75000 and 75021
                        // both fail the range test above.
                        int iArro = iPostalCode - 75000;
                        WarehouseData.getIntance().m_iCurrentArrondissement = iArro;
                        m_BicycleWayDataManager.updateDisplay(WarehouseData.getIntance().m_iCurrentArrondissement);
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
