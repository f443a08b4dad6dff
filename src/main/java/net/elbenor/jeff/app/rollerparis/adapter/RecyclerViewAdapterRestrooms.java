/*
 * Lists the restrooms from the WarehouseData singleton, filtered by type and, when the search
 * status asks for it, by whether they are open at the current hour. updateData rebuilds m_arrIndex
 * from m_strCurrentTypeRestroom and m_ERestroomResearchStatus, using isOpen for the hour test.
 * Rows map through that index to m_arrListRestroom. Binding shows the type, an optional distance,
 * the address, the district and the opening hours, and it tints the row last selected. Each row
 * forwards row, navigation and share clicks to one ItemClickListener.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.restrooms.RestroomsData;

public class RecyclerViewAdapterRestrooms extends RecyclerView.Adapter<RecyclerViewAdapterRestrooms.ViewHolder>
{
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context     m_context;
    /**
     * Read during binding; false hides the distance suffix on the type line.
     */
    public boolean      m_bDisplayDistance = true;
    private ArrayList<Integer>  m_arrIndex = new ArrayList<Integer>();  // index of data to display

    public RecyclerViewAdapterRestrooms(Context context, ItemClickListener listener)
    {
        m_context = context;
        setClickListener(listener);
        updateData();
        mInflater = LayoutInflater.from(m_context);
    }

    /**
     * Decides openness only from the text of m_strHoraire matched against localized hour labels; a
     * null or unmatched label counts as closed.
     */
    public boolean  isOpen(RestroomsData data)
    {
        // test if rest room is open
        if (data.fields.m_strHoraire != null)
        {
            // The 24-hour and unknown labels return at once, before the clock is read.
            if (data.fields.m_strHoraire.compareTo(m_context.getString(R.string.RestroomOpenHours24_24)) == 0)
                return true;
            else if (data.fields.m_strHoraire.compareTo(m_context.getString(R.string.RestroomOpenHoursUnknonw)) == 0)
                return false;

            // The hour comes from the device's current local time in 24-hour form, 0 to 23.
            DateFormat dfh = new SimpleDateFormat("HH");
            int nHours = Integer.parseInt(dfh.format(new Date()));
            if (data.fields.m_strHoraire.compareTo(m_context.getString(R.string.RestroomOpenHours10_22)) == 0)
            {
                // The 10-22 label is open for hours 10 through 21, so at 22:00 it already reads
                // closed; the 6-22 label below covers hours 6 through 21.
                if (nHours > 9  &&  nHours < 22)
                    return true;
            }
            else if (data.fields.m_strHoraire.compareTo(m_context.getString(R.string.RestroomOpenHours6_22)) == 0)
            {
                if (nHours > 5 && nHours < 22)
                    return true;
            }
            else  if (data.fields.m_strHoraire.compareTo(m_context.getString(R.string.RestroomOpenHours6_1)) == 0)
            {
                // Late-night range: hour 0 and 6 through 23 count as open, so the opening runs
                // past midnight until 01:00.
                if (nHours < 1 || nHours >= 6)
                    return true;
            }
        }

        return false;
    }

    public void updateData()
    {
        String  strRequiredType = WarehouseData.getIntance().m_strCurrentTypeRestroom;
        WarehouseData.ERestroomResearchStatus erStatus = WarehouseData.getIntance().m_ERestroomResearchStatus;

        // Cleared before the null check, so a list that is not loaded yet yields zero rows rather
        // than stale ones.
        m_arrIndex.clear();
        // No data yet: the list fragment sends the user to the map, which loads it.
        if (WarehouseData.getIntance().m_arrListRestroom == null)
            return;

        // Starts at -1 so that, after the increment, i is the current entry's index in the full
        // list, skipped entries included.
        int i = -1;
        for (RestroomsData rd : WarehouseData.getIntance().m_arrListRestroom)
        {
            i++;
            // Type filter: the all-types label skips it, the other-types label keeps entries whose
            // type is listed in m_arrListOtherCategory, and any other label needs an exact type
            // match.
            if (strRequiredType.compareTo(m_context.getString(R.string.RestroomAllType)) != 0)
            {
                if (strRequiredType.compareTo(m_context.getString(R.string.OtherType)) == 0)
                {
                    // others type, check other category
                    if (WarehouseData.getIntance().m_arrListOtherCategory.indexOf(rd.fields.m_strType) == -1)
                        continue;
                }
                else if (rd.fields.m_strType.compareTo(strRequiredType) != 0)
                    continue;
            }

            // The open filter runs after the type filter, so isOpen is only called for entries of
            // the wanted type.
            if (erStatus == WarehouseData.ERestroomResearchStatus.ERestroomResearchStatusOpen)
            {
                if (!isOpen(rd))
                    continue;
            }

            m_arrIndex.add(i);
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.recycleview_row_restroom, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        RestroomsData rd = getData(position);

        // The highlight is compared by id, not position, so it follows the entry when the filter
        // changes which rows are shown.
        if (WarehouseData.getIntance().m_iLastIdRestroomListSelected == rd.m_iId)
            holder.m_llRowRestroom.setBackgroundColor(m_context.getResources().getColor(R.color.colorBckListItem));
        else
            holder.m_llRowRestroom.setBackgroundColor(Color.WHITE);

        holder.m_tvType.setText(rd.fields.m_strType);
        // Visibility is reset in both branches because a recycled row may have had its address
        // hidden.
        if (rd.fields.m_strAdresse.isEmpty())
            holder.m_tvAdress.setVisibility(View.GONE);
        else
        {
            holder.m_tvAdress.setVisibility(View.VISIBLE);
            holder.m_tvAdress.setText(rd.fields.m_strAdresse);
        }

        // Without a district the zip-code text is cleared, as rows are recycled.
        if (rd.fields.m_strArrondissement != null && !rd.fields.m_strArrondissement.isEmpty())
            holder.m_tvZipCode.setText(rd.fields.m_strArrondissement + " Paris");
        else
            holder.m_tvZipCode.setText("");

        // The distance goes after the type text: 850 m gives 0.85 km and 2400 m gives 2.4 km; 0
        // means unknown and adds nothing.
        if (m_bDisplayDistance && rd.m_fDistance != 0)
        {
            String strKm = Float.toString(rd.m_fDistance/1000);
            holder.m_tvType.setText(holder.m_tvType.getText() + " - " + strKm.substring(0, Math.min(4, strKm.length())) + " km");
        }

        String  strHorraire = m_context.getString(R.string.MsgOpenHours) + " ";
        // A null, empty or see-equipment-file value shows the not-available message after the
        // label; any other value is shown as it is.
        if (rd.fields.m_strHoraire != null)
        {
            if (rd.fields.m_strHoraire.compareTo(m_context.getString(R.string.MsgOpenHoursSeeEquipementFile)) == 0)
                holder.m_tvOpenHours.setText(strHorraire + m_context.getString(R.string.MsgOpenHoursNotAvailable));
            else if (rd.fields.m_strHoraire.isEmpty())
                holder.m_tvOpenHours.setText(strHorraire + m_context.getString(R.string.MsgOpenHoursNotAvailable));
            else
                holder.m_tvOpenHours.setText(strHorraire + rd.fields.m_strHoraire);
        }
        else
            holder.m_tvOpenHours.setText(strHorraire + m_context.getString(R.string.MsgOpenHoursNotAvailable));
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        return m_arrIndex.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView m_tvType;
        TextView m_tvAdress;
        TextView m_tvZipCode;
        TextView m_tvOpenHours;
        ImageView m_ivToNavigation;
        ImageView m_ivShare;
        LinearLayout m_llRowRestroom;

        ViewHolder(View itemView)
        {
            super(itemView);
            m_tvType = itemView.findViewById(R.id.tvRestroomType);
            m_tvAdress = itemView.findViewById(R.id.tvFontaineAdress);
            m_tvZipCode = itemView.findViewById(R.id.tvFontaineZipCode);
            m_tvOpenHours = itemView.findViewById(R.id.tvOpenHours);

            m_ivToNavigation = itemView.findViewById(R.id.ivToNavigation);
            m_ivShare = itemView.findViewById(R.id.ivShare);
            m_llRowRestroom = itemView.findViewById(R.id.llRowRestromm);

            m_llRowRestroom.setOnClickListener(this);
            m_ivToNavigation.setOnClickListener(this);
            m_ivShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener tells the three targets apart by the view it gets; the position is the
            // filtered row position.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    String getItem(int id) {
        return "";
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Maps the filtered row position into m_arrListRestroom; returns null past the last filtered
     * row.
     */
    public RestroomsData getData(int position)
    {
        if (position < m_arrIndex.size())
            return WarehouseData.getIntance().m_arrListRestroom.get(m_arrIndex.get(position));
        return null;
    }
}
