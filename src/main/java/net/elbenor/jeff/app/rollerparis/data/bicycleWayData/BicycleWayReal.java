/*
 * Bicycle-way kind that loads raw resources piste_cyclable_<n> for each zone n chosen by
 * DisplayWay and reports the typeBicycleWayReal string as its type; for zone 1 alone it opens
 * piste_cyclable_1.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import net.elbenor.jeff.app.rollerparis.R;

/**
 * Display the real Bicycle way
 */
public class BicycleWayReal extends BicycleWayData
    {

    public BicycleWayReal(Context context, GoogleMap googleMap, int l_iNumArrToDisplay )
        {
        super(context, googleMap, l_iNumArrToDisplay );
        m_strResourceName = "piste_cyclable_%1d";
        m_strType = context.getString( R.string.typeBicycleWayReal);
        }

    }
