/*
 * Shares a fountain's details as plain text through the system share chooser, after reporting the
 * click to the activity's analytics event method. The FountainData comes from the clicked marker's
 * tag. The map, activity and parent view are held by the base popup manager.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.fountains.FountainData;

public class MarkerPopupManagerFountain extends MarkerPopupManager {

    MarkerPopupManagerFountain(GoogleMap map, Activity activity, View parent, int iMarkerMapImage) {
        // Passes 0 as the offset reduction, unlike the restroom and spot popups which take one from
        // the caller.
        super(map, activity, parent, iMarkerMapImage, 0);
    }

    @Override
    public void onShareData(Marker marker) {
        // send data For Firebase
        ((MainActivity) m_Activity).sendEventClickButton(m_Activity.getString(R.string.MsgToFireBaseShareFountainData));

        // A marker without a tag gets the else branch: a long toast is shown and no share is
        // started.
        FountainData fountainData = (FountainData) marker.getTag();
        if (fountainData != null) {
            // share fountain without piture !
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, fountainData.BuildShareInforation(m_Activity.getBaseContext()));
            sendIntent.setType("text/plain");
            // A null title leaves the chooser's default heading, and the user can pick any app
            // that accepts text/plain.
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            m_Activity.startActivity(shareIntent);
        } else {
            Toast.makeText(m_Activity.getApplicationContext(), m_Activity.getApplicationContext().getString(R.string.errorImpossibleToShareData), Toast.LENGTH_LONG).show();
        }
    }
}
