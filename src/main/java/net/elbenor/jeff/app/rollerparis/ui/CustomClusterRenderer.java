package net.elbenor.jeff.app.rollerparis.ui;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class CustomClusterRenderer extends DefaultClusterRenderer<MarkerMapItem>
{
    private BitmapDescriptor m_BitmapDescriptor;

    public CustomClusterRenderer(final Context context, final GoogleMap map, final ClusterManager<MarkerMapItem> clusterManager, final BitmapDescriptor bitmapDescriptor) {
        super(context, map, clusterManager);
        m_BitmapDescriptor = bitmapDescriptor;
    }

    @Override
    protected void onBeforeClusterItemRendered( MarkerMapItem item, MarkerOptions markerOptions )
    {
        // The default rendering gives the marker the item's title, which the fragments read back on
        // a click; every unclustered marker then gets the same icon given to the constructor, along
        // with the item's snippet.
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(m_BitmapDescriptor);
        markerOptions.snippet(item.getSnippet());
    }
}
