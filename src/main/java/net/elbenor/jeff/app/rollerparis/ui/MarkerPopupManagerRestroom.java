/*
 * Shares a restroom's details as plain text through the system share chooser, after reporting the
 * click to the activity's analytics event method. The RestroomsData comes from the marker's tag.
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
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;

public class MarkerPopupManagerRestroom extends MarkerPopupManager {

    MarkerPopupManagerRestroom(GoogleMap map, Activity activity, View parent, int iMarkerMapImage, int iOffsetReduction) {
        // Unlike the fountain popup, the offset reduction comes from the caller and is passed to
        // the base manager unchanged.
        super(map, activity, parent, iMarkerMapImage, iOffsetReduction);
    }

    @Override
    public void onShareData(Marker marker) {
        // send data For Firebase
        ((MainActivity) m_Activity).sendEventClickButton(m_Activity.getString(R.string.MsgToFireBaseShareRestroomData));

        // When the tag is null, nothing is shared and the user only sees the long error toast.
        RestroomsData restroomsData = (RestroomsData) marker.getTag();
        if (restroomsData != null) {
            // share restroom without piture !
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, restroomsData.BuildShareInforation(m_Activity.getBaseContext()));
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            m_Activity.startActivity(shareIntent);
        } else {
            Toast.makeText(m_Activity.getApplicationContext(), m_Activity.getApplicationContext().getString(R.string.errorImpossibleToShareData), Toast.LENGTH_LONG).show();
        }
    }
}
