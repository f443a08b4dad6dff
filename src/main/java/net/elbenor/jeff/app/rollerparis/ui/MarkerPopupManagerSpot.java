/*
 * Handles the two actions of a skating spot marker's popup: sharing the spot as plain text, and
 * opening its detail screen. Both read the SpotData from the marker's tag. The detail screen
 * receives the spot through the shared WarehouseData singleton, not through navigation arguments.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.spot.SpotData;

public class MarkerPopupManagerSpot extends MarkerPopupManager {

    MarkerPopupManagerSpot(GoogleMap map, Activity activity, View parent, int iMarkerMapImage, int iOffsetReduction) {
        super(map, activity, parent, iMarkerMapImage, iOffsetReduction);
    }

    @Override
    public void onShareData(Marker marker) {
        // send data For Firebase
        ((MainActivity) m_Activity).sendEventClickButton(m_Activity.getString(R.string.MsgToFireBaseShareSpotData));

        // A null tag shows the error toast instead of opening the chooser.
        SpotData spotData = (SpotData) marker.getTag();
        if (spotData != null) {
            // share spot without piture !
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, spotData.BuildShareInforation(m_Activity.getBaseContext()));
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            m_Activity.startActivity(shareIntent);
        } else {
            Toast.makeText(m_Activity.getApplicationContext(), m_Activity.getApplicationContext().getString(R.string.errorImpossibleToShareData), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(Marker marker) {
        // go to spot details
        SpotData spotData = (SpotData) marker.getTag();
        // A click on a marker without a tag does nothing.
        if (spotData != null) {
            // Both singleton fields must be set before navigate, because the detail screen reads
            // the spot and its return destination from there. The back id sends the user to the
            // spot map.
            WarehouseData.getIntance().m_iRessourceBackId = R.id.navigation_spot_google_map;
            WarehouseData.getIntance().m_spotAlone = spotData;

            NavController navController = Navigation.findNavController(m_Activity, R.id.nav_host_fragment);
            navController.navigate(R.id.navigation_spot_Detail);
        }
    }
}
