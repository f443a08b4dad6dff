/*
 * Bicycle-way kind whose KML raw resources are named reseau_cyclable_<n>, where n is a zone number
 * taken from the BicycleWayData neighbour table.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

/**
 * Display the whole bicycle network
 */
public class BicycleWayAll extends BicycleWayData
    {

    public BicycleWayAll(Context context, GoogleMap googleMap, int l_iNumArrToDisplay )
        {
        super(context, googleMap, l_iNumArrToDisplay );
        m_strResourceName = "reseau_cyclable_%1d";
        }

    }
