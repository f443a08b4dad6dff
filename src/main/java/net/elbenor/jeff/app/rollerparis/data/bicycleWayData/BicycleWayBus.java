/*
 * Bicycle-way kind that loads raw resources couloir_bus_<n> for each zone n chosen by DisplayWay
 * and reports the typeBicycleWayBusLine string as its type; for zone 5 alone it opens
 * couloir_bus_5.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import net.elbenor.jeff.app.rollerparis.R;

/**
 * Display the bus lanes
 */
public class BicycleWayBus extends BicycleWayData
    {

    public BicycleWayBus(Context context, GoogleMap googleMap, int  l_iNumArrToDisplay)
        {
        super(context, googleMap, l_iNumArrToDisplay);
        m_strResourceName = "couloir_bus_%1d";
        m_strType = context.getString( R.string.typeBicycleWayBusLine);
        }
    }
