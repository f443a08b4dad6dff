/*
 * Bicycle-way kind that loads raw resources autre_piste_cyclable_<n> for each zone n chosen by
 * DisplayWay and reports the typeOtherBicycleWay string as its type; for zone 7 alone it opens
 * autre_piste_cyclable_7.
 */
package net.elbenor.jeff.app.rollerparis.data.bicycleWayData;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import net.elbenor.jeff.app.rollerparis.R;

/**
 * Display other way, not identified
 */
public class BicycleWayOther extends BicycleWayData
    {

    public BicycleWayOther(Context context, GoogleMap googleMap, int  l_iNumArrToDisplay)
        {
        super(context, googleMap, l_iNumArrToDisplay);
        m_strResourceName = "autre_piste_cyclable_%1d";
        m_strType = context.getString( R.string.typeOtherBicycleWay);
        }
    }
