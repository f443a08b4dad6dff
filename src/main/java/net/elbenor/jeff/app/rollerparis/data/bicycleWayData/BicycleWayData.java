/*
 * Shared base for the bicycle-way kinds: each subclass only sets a resource name pattern and a
 * type label. DisplayWay uses a fixed neighbour table to load KML files from res/raw onto the map
 * for a zone and the zones around it. Loaded layers are kept so that the next DisplayWay or
 * resetMap can take them off the map first.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BicycleWayData
    {
    // members
    protected int[][]           m_arr;
    /**
     * A String.format pattern with one integer slot, such as "piste_cyclable_%1d", filled with a
     * zone number.
     */
    protected String            m_strResourceName;
    protected Context           m_context;
    protected GoogleMap         m_googleMap;
    /**
     * How many entries of a table row are used; rows have five entries, so it must be between 0
     * and 5.
     */
    protected int               m_iNumArrToDisplay;
    protected String            m_strType;

    /**
     * Layers currently on the map, held by this object until resetMap removes them.
     */
    protected ArrayList<KmlLayer>   m_arrKmlLayer = new ArrayList<KmlLayer>();

    //*****************************************************************************************
    BicycleWayData(Context context, GoogleMap googleMap, int  l_iNumArrToDisplay )
        {
        m_context = context;
        m_googleMap = googleMap;
        m_iNumArrToDisplay = l_iNumArrToDisplay;

        // init the WAY base
        m_arr = new int[][] {
                {1,2,9,6,7},
                {2,1,9,10,3},
                {3,2,4,10,11},
                {4,3,5,1,2},
                {5,4,6,12,13},
                {6,5,7,1,4},
                {7,1,6,8,15},
                {8,7,17,1,9},
                {9,8,10,17,18},
                {10,2,3,9,11},
                {11,10,12,19,20},
                {12,4,11,13,20},
                {13,5,6,12,14},
                {14,5,6,7,15},
                {15,6,7,14,16},
                {16,7,8,15,17},
                {17,8,9,16,18},
                {18,9,10,17,19},
                {19,10,11,18,20},
                {20,10,11,19,19 }
        };
        }

    //********************************************************************************
    public void DisplayWay( int iIndex )
        {
        // Earlier layers are removed first, so only the zones for iIndex are drawn.
        resetMap();
        // get the resource of each way ( could be more than one ) nearby

        for( int i = 0; i < m_iNumArrToDisplay; i++)
            {
            // Row iIndex-1 lists zone iIndex first and then its neighbours, so iIndex runs from 1
            // to 20; for iIndex 2 with three entries to show, the pattern gets 2, 1 and 9.
            String strResourceToOpen = String.format( m_strResourceName, m_arr[ iIndex-1] [i] );

            // get the identifier of the resource
            int iRessourceID = m_context.getResources().getIdentifier( strResourceToOpen,"raw", m_context.getPackageName()) ;
            KmlLayer layer = null;
            try
                {
                // addLayerToMap draws it on m_googleMap; a parse or read error is only logged, and
                // the loop moves on to the next zone.
                layer = new KmlLayer(m_googleMap, iRessourceID , m_context);
                layer.addLayerToMap();
                }
            catch (XmlPullParserException e)
                {
                e.printStackTrace();
                }
            catch (IOException e)
                {
                e.printStackTrace();
                }

            // A layer that failed to load is not kept, so resetMap never meets a null
            if ( layer != null )
                m_arrKmlLayer.add(layer);
            }
        }

    public void resetMap()
        {
        for( KmlLayer kmlLayer : m_arrKmlLayer)
            {
            kmlLayer.removeLayerFromMap();
            }

        m_arrKmlLayer.clear();
        }

    public String getType()
        {
        return m_strType;
        }
    };
