/*
 * Bicycle-way kind that loads raw resources bande_cyclable_<n> for each zone n chosen by
 * DisplayWay and reports the typeBicycleWayBand string as its type; for zone 3 alone it opens
 * bande_cyclable_3.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import net.elbenor.jeff.app.rollerparis.R;

/**
 * Display the bicycle bands
 */
public class BicycleWayBand extends BicycleWayData
    {
    public BicycleWayBand(Context context, GoogleMap googleMap, int l_iNumArrToDisplay)
        {
        super(context, googleMap, l_iNumArrToDisplay);
        m_strResourceName = "bande_cyclable_%1d";
        m_strType = context.getString( R.string.typeBicycleWayBand);
        }
    }
