/*
 * Shows the spots held in the shared WarehouseData singleton in a RecyclerView, filtered by the
 * current spot type. updateData rebuilds a list of positions into m_arrListSpots, and every row
 * position is mapped through that list by onBindViewHolder, getData and getIndex. A row is
 * highlighted when its spot id equals m_iLastIdSpotListSelected, and it can add a distance in km.
 * Clicks on the row, the navigation icon and the share icon all go to one ItemClickListener with
 * the adapter position, so the listener tells them apart by the view it gets. updateData has to
 * run again after the filter or the spot list changes, before the RecyclerView is notified.
 */
package net.elbenor.jeff.app.rollerparis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.spot.SpotData;

public class RecyclerViewAdapterSpot extends RecyclerView.Adapter<RecyclerViewAdapterSpot.ViewHolder> {

    /**
     * Positions in m_arrListSpots of the spots shown, in list order; row i shows the spot at
     * m_arrIndex.get(i).
     */
    private ArrayList<Integer> m_arrIndex;
    private Context m_context;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Public switch read at bind time; when false, rows leave out the distance suffix.
     */
    public boolean m_bDisplayDistance = true;

    public RecyclerViewAdapterSpot(Context context, ItemClickListener listener) {

        m_arrIndex = new ArrayList<>();
        m_context = context;
        setClickListener(listener);
        // updateData reads the SpotAllType string through m_context, so m_context must be set
        // before this call.
        updateData();
        this.mInflater = LayoutInflater.from(m_context);
    }

    // keeps the indexes of the spots matching the current spot type filter
    public void updateData()
    {
        String strType = WarehouseData.getIntance().m_strCurrentSpotType;
        m_arrIndex.clear();

        // Starts at -1 and is incremented first in each pass, so it holds the position of the
        // current spot in m_arrListSpots.
        int index = -1;
        for(SpotData data : WarehouseData.getIntance().m_arrListSpots) {
            index++;
            // A current type equal to the SpotAllType string keeps every spot; otherwise only
            // spots whose type matches exactly, case included, are kept.
            if(strType.compareTo(m_context.getString(R.string.SpotAllType)) == 0 ||
                    data.m_strType.compareTo(strType) == 0) {
                m_arrIndex.add(index);
            }
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycleview_row_spot, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SpotData spotData = getData(position);

        if (WarehouseData.getIntance().m_iLastIdSpotListSelected == spotData.m_Id) {
            holder.m_llRowSpot.setBackgroundColor(m_context.getResources().getColor(R.color.colorBckListItem));
        }
        else
        {
            holder.m_llRowSpot.setBackgroundColor(Color.WHITE);
        }

        String strTypeAndName = spotData.m_strType + " - " + spotData.m_strName;

        // A distance of 0 is left out. The value is divided by 1000 and cut, not rounded, to 4
        // characters: 2345.6 gives "2.3456", shown as "2.34 km", and 12345 gives "12.3 km".
        if(m_bDisplayDistance && spotData.m_fDistance != 0) {
            String strDistance = Float.toString(spotData.m_fDistance / 1000);
            strTypeAndName += " - " + strDistance.substring(0, Math.min(4, strDistance.length())) + " km";
        }

        holder.m_tvName.setText(strTypeAndName);
        holder.m_tvAdress.setText(spotData.m_strAdress + ", " + spotData.m_strZipcode + " " + spotData.m_strCity);
        holder.m_tvDiscipline.setText(spotData.m_strDiscipline);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return m_arrIndex.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView m_tvName;
        TextView m_tvAdress;
        TextView m_tvDiscipline;
        LinearLayout m_llRowSpot;
        ImageView m_ivToNavigation;
        ImageView m_ivShare;

        ViewHolder(View view) {
            super(view);
            m_tvName = view.findViewById(R.id.tvSpotName);
            m_tvAdress = view.findViewById(R.id.tvSpotAdress);
            m_tvDiscipline = view.findViewById(R.id.tvSpotDiscipline);
            m_llRowSpot = view.findViewById(R.id.llRowSpot);
            m_ivToNavigation = view.findViewById(R.id.ivToNavigation);
            m_ivShare = view.findViewById(R.id.ivShare);

            m_llRowSpot.setOnClickListener(this);
            m_ivToNavigation.setOnClickListener(this);
            m_ivShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is the row in the filtered list, not an index in m_arrListSpots; pass
            // it to getData or getIndex to reach the spot.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public SpotData getData(int iPosition)
    {
        // A position at or past the end of the filtered list gives null instead of throwing.
        if(iPosition < m_arrIndex.size())
            return WarehouseData.getIntance().m_arrListSpots.get(m_arrIndex.get(iPosition));
        return null;
    }

    /**
     * Maps a row position to the spot's position in m_arrListSpots, or -1 when the position is at
     * or past the end of the filtered list.
     */
    public int getIndex(int iPosition)
    {
        if(iPosition < m_arrIndex.size())
            return m_arrIndex.get(iPosition);
        return -1;
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // receives the click events of the rows
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
