package net.elbenor.jeff.app.rollerparis.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import net.elbenor.jeff.app.rollerparis.R;

/**
 * Base for a map showing the one item picked in a list; its toolbar list item and home button
 * go back to that list.
 */
abstract class DisplayOneItemOnGoogleMapFragment extends DisplayDataOnGoogleMapWithGetDataFragment
{
    protected int m_iListFRagmentRessourceId;
    protected int m_iMapFragmentRessourceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before calling the base, as the subclasses set their own ids.
        m_iMenuToolbarRessourceId = R.menu.menu_toolbar_type_map_list_setting;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both the toolbar's list item and the up arrow navigate to the list, not back through the
        // back stack.
        if( item.getItemId() == R.id.actionbar_list_items || item.getItemId() == android.R.id.home )
        {
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(m_iListFRagmentRessourceId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
