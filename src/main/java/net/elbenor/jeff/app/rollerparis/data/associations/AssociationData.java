/*
 * Holds one association as read from JSON by Gson, each field filled from the key named in its
 * @SerializedName annotation, and turns it into a shareable text that ends with a Google Maps
 * search link built from its coordinates.
 */
package net.elbenor.jeff.app.rollerparis.data.associations;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.elbenor.jeff.app.rollerparis.R;

public class AssociationData
    {
        // members
        @SerializedName("activite")
        public String m_strActivity;

        @SerializedName("nom")
        public String m_strName;

        @SerializedName("url")
        public String m_strUrl;

        @SerializedName("facebook")
        public String m_strUrlFacebook;

        @SerializedName("youtube")
        public String m_strUrlYoutube;

        @SerializedName("twitter")
        public String m_strTwitterProfile;

        @SerializedName("phone")
        public String m_strPhone;

        @SerializedName("email")
        public String m_strEmail;

        @SerializedName("instagram")
        public String m_strInstagramProfile;

        @SerializedName("adresse")
        public String m_strAdress;

        /**
         * Latitude and longitude are joined as "lat,long" in the map query; for 48.85 and 2.35 the
         * link ends with query=48.85,2.35.
         */
        @SerializedName("latitude")
        public float m_fLatitude;

        @SerializedName("longitude")
        public float m_fLongitude;

        @SerializedName("icon")
        public String m_strUrlIcon;



    public String BuildShareInforation( Context context )
        {
        String strUrlGoogleMap = "https://www.google.com/maps/search/?api=1&query=" + m_fLatitude + "," + m_fLongitude ;

        String DisplayInfo = String.format( context.getString(R.string.MsgShareAssocaitonData), m_strName  )+"\n";

        DisplayInfo +=m_strActivity+"\n\n";


        DisplayInfo +=m_strAdress;

        // m_strUrl must not be null here, since isEmpty is called on it; an empty string just
        // leaves out the web line.
        if ( !m_strUrl.isEmpty() )
            {
            DisplayInfo +="\n"+String.format( context.getString(R.string.MsgShareAssocaitonDataUrl), m_strUrl  );
            }

        DisplayInfo +="\n\n";

        // The map label is followed directly by the link, with no separator added here.
        DisplayInfo += context.getString(R.string.MsgShareActivityUrlGoogleMap);

        DisplayInfo +=  strUrlGoogleMap ;

        return DisplayInfo;
        }

    }// end of the class
