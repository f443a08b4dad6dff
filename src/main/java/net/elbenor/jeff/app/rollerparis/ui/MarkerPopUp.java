/*
 * PopupWindow sized to its content, built on an inflated view that shows a marker's title and
 * snippet. Its share button, navigation button and whole body each call the matching AskAction
 * method with the saved marker.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import net.elbenor.jeff.app.rollerparis.R;

public class MarkerPopUp extends PopupWindow
{

    private Marker m_marker;
    // Keep a reference to the activity with an interface
    public interface AskAction {
        /**
         * Each callback receives the marker the popup was built for.
         */
        void onShareData(Marker m);
        void onSendNavigation(Marker m);
        void onClick( Marker m );
    }

    public MarkerPopUp(View view, Marker marker, final AskAction a_AskactionInterface)
    {
        // Wrap-content width and height make the window take the size of the inflated view.
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Save marker for the click callbacks
        m_marker = marker;

        // cut marker title to get the tittle part
        String[] arrSnippetTitleAdress = marker.getTitle().split("::");

        TextView txtTitle = view.findViewById(R.id.tvTittle);
        txtTitle.setTextColor(Color.BLACK);
        // Only the part before "::" is shown; for "Name::extra" this is "Name", and a title with
        // no "::" is shown whole.
        txtTitle.setText(arrSnippetTitleAdress[0]);

        TextView txtAdress = view.findViewById(R.id.tvAdress);
        txtAdress.setTextColor(Color.BLACK);
        // The snippet is shown as is; for example, the restroom screen puts an address and hours
        // on separate lines.
        txtAdress.setText(marker.getSnippet());

        ImageView ivShareData = view.findViewById(R.id.ivShare);
        ivShareData.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                a_AskactionInterface.onShareData(m_marker);
            }
        } );

        ImageView imNavigation = view.findViewById(R.id.ivToNavigation);
        imNavigation.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                a_AskactionInterface.onSendNavigation(m_marker);
            }
        });

        LinearLayout llMarkerPopup = view.findViewById(R.id.llMarkerPopup);
        llMarkerPopup.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // A tap anywhere on the popup body, outside the two buttons, goes to onClick.
                a_AskactionInterface.onClick(m_marker);
            }
        });
    }
}
