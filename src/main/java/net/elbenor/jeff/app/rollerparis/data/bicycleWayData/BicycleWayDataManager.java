/*
 * Keeps one BicycleWayData per selected menu kind, keyed by menu item id, and draws them all on
 * one GoogleMap. A menu choice toggles a kind through updateDisplay(id, index): a kind already in
 * the map is taken off, any other is created and drawn for the zone, and the "all" id replaces the
 * map with four kinds and draws each of them. getBicycleWayData is the single place where kinds
 * are created, while clear and remove undo what DisplayWay drew.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

import net.elbenor.jeff.app.rollerparis.R;

public class BicycleWayDataManager
    {
    // members
    protected int               m_iNumArrToDisplay;
    /**
     * Kinds currently selected; the "all" id itself is never a key.
     */
    protected HashMap< Integer, BicycleWayData> m_mapBicyleData = new HashMap<Integer,BicycleWayData>();
    protected GoogleMap         m_googleMap;
    protected Context           m_context;

    //********************************************************************************
    public BicycleWayDataManager( Context context, GoogleMap googleMap, int iMenuItemIdSelected, int m_NumArrToDisplay)
        {
        m_iNumArrToDisplay = m_NumArrToDisplay;
        m_context = context;
        m_googleMap = googleMap;

        // The constructor registers the initial kind without drawing it; nothing appears until an
        // updateDisplay call.
        getBicycleWayData( iMenuItemIdSelected );
        }

    //********************************************************************************
    public void clear()
        {
        for ( Map.Entry<Integer, BicycleWayData> currentWay : m_mapBicyleData.entrySet() )
            {
            currentWay.getValue().resetMap();
            }
        // GoogleMap.clear also removes every other marker or shape on this map, not just the KML
        // layers.
        m_googleMap.clear();
        m_mapBicyleData.clear();
        }

    //********************************************************************************
    public void remove( int iMenuItemIdSelected )
        {
        // do we know this one ? then remove it
        if ( m_mapBicyleData.containsKey(iMenuItemIdSelected))
            {
            // The key is known here, so getBicycleWayData returns the stored object and creates
            // nothing.
            getBicycleWayData(iMenuItemIdSelected).resetMap();
            m_mapBicyleData.remove(iMenuItemIdSelected);
            }
        }

    //********************************************************************************
    public void updateDisplay( int iMenuItemIdSelected, int iIndex )
        {
        // do we know this one ? then remove it
        if ( m_mapBicyleData.containsKey( iMenuItemIdSelected))
            {
            // Selecting a kind that is already shown turns it off: its layers are removed and it
            // is forgotten.
            getBicycleWayData( iMenuItemIdSelected).resetMap();
            m_mapBicyleData.remove( iMenuItemIdSelected);
            }
        else if ( iMenuItemIdSelected == R.id.typeBicycleWayAll)
            {
            // "all" has no object of its own: it replaces the drawn kinds with each kind, all shown
            clear();
            getBicycleWayData( iMenuItemIdSelected);
            updateDisplay( iIndex);
            }
        else
            {
            // A kind not yet in the map is created, stored, then drawn for iIndex; kinds already
            // shown stay drawn.
            getBicycleWayData( iMenuItemIdSelected).DisplayWay( iIndex);
            }
        }

    //********************************************************************************
    public void updateDisplay( int iIndex )
        {
        // Redraws every stored kind for the new zone; each DisplayWay first removes its own
        // earlier layers.
        for ( Map.Entry<Integer, BicycleWayData> currentWay : m_mapBicyleData.entrySet() )
            {
            currentWay.getValue().DisplayWay( iIndex );
            }
        }

    //********************************************************************************
    protected BicycleWayData getBicycleWayData( int iMenuItemIdSelected)
        {
        BicycleWayData bicycleWayData = m_mapBicyleData.get(iMenuItemIdSelected);
        if ( bicycleWayData == null)
            {
            // Only a missing entry reaches the switch; for the "all" id it fills the map with four
            // kinds and returns null, so callers must not use the result for that id.
            switch (iMenuItemIdSelected)
                {
                case R.id.typeBicycleWayReal:
                    bicycleWayData = new BicycleWayReal(m_context, m_googleMap, m_iNumArrToDisplay);
                    break;

                case R.id.typeBicycleWayBand:
                    bicycleWayData = new BicycleWayBand(m_context, m_googleMap, m_iNumArrToDisplay);
                    break;

                case R.id.typeBicycleWayBusLine:
                    bicycleWayData = new BicycleWayBus(m_context, m_googleMap, m_iNumArrToDisplay);
                    break;


                case R.id.typeBicycleWayAll:
                    m_mapBicyleData.clear();
                    m_mapBicyleData.put(R.id.typeBicycleWayReal, new BicycleWayReal(m_context, m_googleMap, m_iNumArrToDisplay));
                    m_mapBicyleData.put(R.id.typeBicycleWayBusLine, new BicycleWayBus(m_context, m_googleMap, m_iNumArrToDisplay));
                    m_mapBicyleData.put(R.id.typeBicycleWayBand, new BicycleWayBand(m_context, m_googleMap, m_iNumArrToDisplay));
                    m_mapBicyleData.put(R.id.typeOtherBicycleWay, new BicycleWayOther(m_context, m_googleMap, m_iNumArrToDisplay));
                    break;

                case R.id.typeOtherBicycleWay:
                    bicycleWayData = new BicycleWayOther(m_context, m_googleMap, m_iNumArrToDisplay);
                    break;
                }

            // the "all" type is managed with an internal HashMap of each type
            if ( iMenuItemIdSelected != R.id.typeBicycleWayAll)
                {
                m_mapBicyleData.put( iMenuItemIdSelected, bicycleWayData);
                }
            }

        return bicycleWayData;
        }
    }
