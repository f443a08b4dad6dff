package net.elbenor.jeff.app.rollerparis.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One item handed to the cluster manager; the renderer shows its title and snippet on the marker.
 */
public class MarkerMapItem implements ClusterItem
{
    private final LatLng m_position;
    private final String m_strTitle;
    private final String m_strSnippet;

    public MarkerMapItem(double dLatitude, double dLongitude, String strTitle, String strSnippet)
    {
        // Every field is final, so an item's position, title and snippet never change once it is
        // handed to the cluster manager.
        m_position = new LatLng(dLatitude, dLongitude);
        m_strTitle = strTitle;
        m_strSnippet = strSnippet;
    }

    @Override
    public LatLng getPosition()
    {
        return m_position;
    }

    @Override
    public String getTitle()
    {
        return m_strTitle;
    }

    @Override
    public String getSnippet()
    {
        return m_strSnippet;
    }
}
