/*
 * Lists the fountains held in the shared WarehouseData singleton in a RecyclerView, sorted by zip
 * code or shown with distances once a position is known. The dial menu and type label of the
 * parent are hidden, and their hooks are empty. On resume an empty or missing list sends the user
 * to the fountains map screen. The back key also returns there. Row taps record the chosen
 * fountain in the singleton and then start directions, share its text, or open the single-fountain
 * map.
 */
package net.elbenor.jeff.app.rollerparis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.internal.NavigationMenu;

import java.util.Collections;

import net.elbenor.jeff.app.rollerparis.MainActivity;
import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.adapter.RecyclerViewAdapterFountains;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.fountains.ComparatorFountains;
import net.elbenor.jeff.app.rollerparis.data.fountains.FountainData;

public class FountainsListFragment extends DisplayDataOnListFragment
        implements RecyclerViewAdapterFountains.ItemClickListener
{

    private RecyclerViewAdapterFountains m_recyclerViewAdapterFountains;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before super.onCreateView, so the id is already in place during the parent's setup.
        m_iIdDisplayDatasOnGoogleMap = R.id.navigation_fountains_google_map;

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Created after the parent call, because m_recyclerView comes from the parent's view.
        m_recyclerViewAdapterFountains = new RecyclerViewAdapterFountains(getActivity(), FountainsListFragment.this);
        m_recyclerView.setAdapter(m_recyclerViewAdapterFountains);

        m_iToolbarRessourceId = R.menu.menu_toolbar_sort_loc_map_setting;

        // Both views are null-checked before being hidden.
        if( m_fabSpeedDial != null )
        {
            m_fabSpeedDial.setVisibility(View.GONE);
        }

        if( m_tvTypeData != null )
        {
            m_tvTypeData.setVisibility(View.GONE);
        }

        // Must run on the root view returned by the parent, which is the view that gets focus.
        setCatchBackBoutonEvent(root);

        return root;
    }

    /**
     * Empty implementations of the parent hooks for the dial menu and type label, which this
     * screen hides.
     */
    @Override
    boolean SetDataToDialMenu(NavigationMenu menu) { return true; }
    @Override
    String buildTextViewTypeData() { return ""; };
    @Override
    public void onMenuClosed()  {}
    @Override
    void newTypeDataSelectedInDialMenu(String strTitleMenuSelected) {};

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) getActivity()).sendEventDisplayFragment("Fountains list");

        // Covers both a null list and an empty one, so the list screen never stays on screen
        // without data.
        if( WarehouseData.getIntance().m_arrListFountains == null || WarehouseData.getIntance().m_arrListFountains.size() == 0 )
        {
            // no fountains datas:
            // switch on fountains on google map fragment
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            navController.navigate(m_iIdDisplayDatasOnGoogleMap);
        }
    }

    @Override
    protected void positionUpdated()
    {
        super.positionUpdated();

        // Distances are turned on only after a position update and turned off again by the
        // zip-code sort.
        m_recyclerViewAdapterFountains.m_bDisplayDistance = true;
        m_recyclerViewAdapterFountains.notifyDataSetChanged();
    }

    @Override
    protected void sortDataAndUpdateView()
    {
        super.sortDataAndUpdateView();

        // Sorts the shared singleton list in place, so any other user of that list sees the new
        // order.
        Collections.sort(WarehouseData.getIntance().m_arrListFountains, new ComparatorFountains(ComparatorFountains.EComparatorType.EComparatorZipCode) );

        m_recyclerViewAdapterFountains.m_bDisplayDistance = false;
        m_recyclerViewAdapterFountains.notifyDataSetChanged();
    }


    @Override
    int getCurrentPositionList()
    {
        // The list position lives in the singleton, so it survives when this fragment is
        // recreated.
        return WarehouseData.getIntance().m_iCurrentPositionFounctainList;
    }
    @Override
    void setCurrentPositionList(int iPos)
    {
        WarehouseData.getIntance().m_iCurrentPositionFounctainList = iPos;
    }

    private void setCatchBackBoutonEvent( View v )
    {
        // The view must be focusable in touch mode and hold focus, or it receives no key events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Only ACTION_UP is handled, so one press navigates once instead of on both down
                // and up. Returning true consumes the back key.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                    navController.navigate(R.id.navigation_fountains_google_map);

                    return true;
                }

                return false;
            }
        });
    }

    // implements RecyclerViewAdapterFountains.ItemClickListener onItemClick()
    @Override
    public void onItemClick(View view, int position)
    {
        // A null result makes the tap do nothing, and the saved position is left unchanged.
        FountainData aFountain = m_recyclerViewAdapterFountains.getData(position);

        if ( aFountain == null )
        {
            return;
        }

        // The tapped position is saved before any action, whichever child view was hit.
        setCurrentPositionList(position);

        switch (view.getId())
        {
            case R.id.ivToNavigation:
                ((MainActivity) getActivity()).sendEventClickButton(getString(R.string.MsgToFireBaseSendNavigationToFountain));
                // The selected id is recorded and all rows are redrawn before the app leaves for
                // directions.
                WarehouseData.getIntance().m_iLastIdFounctainListSelected = aFountain.m_Id;
                m_recyclerViewAdapterFountains.notifyDataSetChanged();
                ((MainActivity) getActivity()).startGoogleMapDirection(aFountain.fields.geo_point_2d[WarehouseData.LATITUDE_INDEX], aFountain.fields.geo_point_2d[WarehouseData.LONGITUDE_INDEX]);
                break;

            case R.id.ivShare:
                ((MainActivity) getActivity()).sendEventClickButton(getString(R.string.MsgToFireBaseShareFountainData));
                WarehouseData.getIntance().m_iLastIdFounctainListSelected = aFountain.m_Id;
                m_recyclerViewAdapterFountains.notifyDataSetChanged();

                // Sends the fountain's share text as plain text through the system chooser.
                String strTextToSend = aFountain.BuildShareInforation(getContext());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,strTextToSend);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, null));
                break;

            case R.id.llRowFountain:
                WarehouseData.getIntance().m_iLastIdFounctainListSelected = aFountain.m_Id;
                m_recyclerViewAdapterFountains.notifyDataSetChanged();
                // The single-fountain map reads its fountain from m_FountainDataAlone, so it is
                // stored before navigating.
                WarehouseData.getIntance().m_FountainDataAlone = aFountain;
                if( WarehouseData.getIntance().m_FountainDataAlone != null)
                {
                    NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                    navController.navigate(R.id.navigation_fountain_map_google);
                }
                break;
        }
    }
}
