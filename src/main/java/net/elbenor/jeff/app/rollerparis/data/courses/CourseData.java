/*
 * Holds one course record as Gson parses it from the course JSON, and builds the plain-text
 * message used to share it: a title, the level, the distance and a map search link for a point the
 * caller passes in.
 */
package net.elbenor.jeff.app.rollerparis.data.courses;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import net.elbenor.jeff.app.rollerparis.R;

public class CourseData
{
    @SerializedName( value = "name" )
    public String m_strName;

    @SerializedName( value = "niveau" )
    public String m_strLevel;

    @SerializedName( value = "distance" )
    public String m_strDistance;

    @SerializedName( value = "commentaire" )
    public String m_strComment;

    @SerializedName( value = "boucle" )
    public boolean m_bIsBoucle;

    @SerializedName( value = "rawid" )
    public String m_strRawId;


    /**
     * Appends in a fixed order: the title and a blank line, the level line, the distance line and
     * a blank line, then the link. The link's coordinates come from ptPosAdress, not from any
     * field. A null level or distance is printed as null by the string concatenation.
     */
    public String BuildShareInforation( Context currentContext , LatLng ptPosAdress)
    {
        String strLink = "https://www.google.com/maps/search/?api=1&query=" + ptPosAdress.latitude + "," + ptPosAdress.longitude;

        // Message content
        String strContent = "";


        // Title
        strContent += currentContext.getString( R.string.MsgShareCourseTitle ) + "\n\n";

        // Info Course
        strContent += currentContext.getString( R.string.MsgShareActivityLevel ) + " : " + m_strLevel + "\n";
        strContent += currentContext.getString( R.string.MsgShareActivityDistance ) + " : " + m_strDistance + "\n\n";

        // Link GoogleMap
        strContent += currentContext.getString( R.string.MsgShareActivityUrlGoogleMap ) + " : " + strLink;


        return strContent;
    }
}
