/*
 * Popup manager for course markers with no offset reduction, so the popup sits above the marker by
 * the marker height plus the arrow height. Sharing logs an event, then sends the course's share
 * text, built from the CourseData stored as the marker's tag and the marker position, through a
 * plain-text chooser. A missing tag shows an error toast instead.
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
import net.elbenor.jeff.app.rollerparis.data.courses.CourseData;

public class MarkerPopupManagerCourses extends MarkerPopupManager
{
    MarkerPopupManagerCourses( GoogleMap googleMap, Activity activity, View ViewFragment, int iMarkerMapImage )
    {
        // The zero passed here is the offset reduction, so the lift is marker height plus arrow
        // height.
        super( googleMap, activity,ViewFragment, iMarkerMapImage, 0);
    }

    @Override
    public void onShareData(Marker Marker)


    {
        ((MainActivity) m_Activity).sendEventClickButton(m_Activity.getString(R.string.MsgToFireBaseShareRumblePoint));
        // The tag must be a CourseData or null; markers for this manager are expected to carry
        // one.
        CourseData aCourseData = (CourseData)Marker.getTag();
        Intent sendIntent;
        if( aCourseData != null )
        {
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // The marker position is passed along, so the shared text can refer to the exact point
            // tapped.
            String strTextToSend = aCourseData.BuildShareInforation(m_Activity.getBaseContext(), Marker.getPosition() );

            sendIntent.putExtra(Intent.EXTRA_TEXT, strTextToSend );
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            m_Activity.startActivity(shareIntent);
        }
        else
        {
            // Without a tag nothing is shared; a long toast reports the failure.
            Toast toast = Toast.makeText(m_Activity.getApplicationContext(), m_Activity.getApplicationContext().getString(R.string.errorImpossibleToShareData), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
