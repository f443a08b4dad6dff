/*
 * One fountain record from the JSON, plus a distance and an id that the app fills in, and a
 * builder for the text shared about the fountain.
 */
package net.elbenor.jeff.app.rollerparis.data.fountains;

import android.content.Context;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;

public class FountainData
{
    /**
     * Parsed from the record's fields object. BuildShareInforation reads the address, zip code and
     * coordinates from here.
     */
    public FountainFields fields;
    /**
     * Not in the JSON. It stays 0 until set, and it is the key the distance comparator sorts on.
     */
    public float m_fDistance = 0;
    /**
     * Stays -1 until GetFountainDataAsyncTask numbers the kept Paris fountains from 0.
     */
    public int m_Id = -1;


    public String BuildShareInforation( Context currentContext )
    {
        String strLink = "https://www.google.com/maps/search/?api=1&query=" + fields.geo_point_2d[ WarehouseData.LATITUDE_INDEX] + "," + fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX];

        // Message content
        String strContent = "";


        // Title
        strContent += currentContext.getString( R.string.MsgShareActivityTitle ) + "\n\n";


        // Address
        String strAdress;

        // The odd house number takes priority over the even one. With neither, the line shows only
        // the street.
        if ( fields.m_strNoVoieImpair != null )
        {
            strAdress = String.format( "%1$s %2$s"
                                       , fields.m_strNoVoieImpair
                                       , fields.m_strVoie );
        }
        else if ( fields.m_strNoVoiePair != null )
        {
            strAdress = String.format( "%1$s %2$s"
                    , fields.m_strNoVoiePair
                    , fields.m_strVoie );
        }
        else
        {
            strAdress = fields.m_strVoie;
        }

        // The street line is followed by the zip code printed as a number before Paris, so an
        // unset code shows as 0 Paris.
        strContent += strAdress + "\n";

        // ZipCode
        strContent += fields.m_iZipCode + " Paris\n\n";

        // Link GoogleMap
        strContent += currentContext.getString( R.string.MsgShareActivityUrlGoogleMap ) + " : " + strLink;


        return strContent;
    }
}
