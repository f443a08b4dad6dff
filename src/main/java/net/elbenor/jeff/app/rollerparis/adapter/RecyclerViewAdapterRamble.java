/*
 * Lists the rambles held by the WarehouseData singleton, filtered by the rhythm in
 * m_strCurrentRambleRythm, showing name, time and rhythm. updateData fills m_arrIndex with the
 * positions in m_arrListRambles that pass the filter, and getItemCount, getData and getIndex all
 * read through it. It runs once in the constructor, so after the rhythm or the ramble list changes
 * it must be called again before the RecyclerView is refreshed. Row clicks go to the
 * ItemClickListener with the filtered row position.
 */
package net.elbenor.jeff.app.rollerparis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.rambles.RambleData;

public class RecyclerViewAdapterRamble extends RecyclerView.Adapter<RecyclerViewAdapterRamble.ViewHolder>
{
    private LayoutInflater  mInflater;
    private ItemClickListener mClickListener;
    /**
     * Ascending list indices of the rambles shown; row n displays the entry of m_arrListRambles
     * found at position n of this list.
     */
    private ArrayList<Integer>  m_arrIndex = new ArrayList<Integer>();  // index of data to display
    private Context m_context;

    public RecyclerViewAdapterRamble(Context context, ItemClickListener listener)
    {
        m_context = context;
        setClickListener(listener);
        updateData();
        mInflater = LayoutInflater.from(m_context);
    }


    public void updateData()
    {
        String  strRequiredRythm = WarehouseData.getIntance().m_strCurrentRambleRythm;
        m_arrIndex.clear();

        // Begins at -1 so that each pass, after its increment, holds the current ramble's index in
        // the full list.
        int i = -1;
        for (RambleData rd : WarehouseData.getIntance().m_arrListRambles)
        {
            i++;
            // The all-rhythms label accepts every ramble; any other value must equal the ramble's
            // rhythm exactly. With rhythms fast, slow, fast and fast selected, the indices kept
            // are 0 and 2.
            if (strRequiredRythm.compareTo(m_context.getString(R.string.RambleAllRythm)) == 0)
                m_arrIndex.add(i);
            else if (rd.m_strRythm.compareTo(strRequiredRythm) == 0)
            {
                m_arrIndex.add(i);
            }
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.recycleview_row_ramble, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        RambleData rd = getData(position);

        holder.m_tvTitle.setText(rd.m_strName);
        holder.m_tvWhen.setText(rd.m_strWhen);
        holder.m_tvRythm.setText(rd.m_strRythm);
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        return m_arrIndex.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView m_tvTitle;
        TextView m_tvWhen;
        TextView m_tvRythm;
        LinearLayout m_llRowRamble;

        ViewHolder(View itemView)
        {
            super(itemView);
            m_tvTitle = itemView.findViewById(R.id.tvRambleTitle);
            m_tvWhen = itemView.findViewById(R.id.tvRambleWhen);
            m_tvRythm = itemView.findViewById(R.id.tvRambleRythm);

            m_llRowRamble = itemView.findViewById(R.id.m_llRowRamble);
            m_llRowRamble.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Maps the row through m_arrIndex; returns null past the last filtered row.
     */
    public RambleData getData(int position)
    {
        if (position < m_arrIndex.size())
            return WarehouseData.getIntance().m_arrListRambles.get(m_arrIndex.get(position));

        return null;
    }

    /**
     * Returns -1 for a position past the filtered rows.
     */
    public int getIndex(int position)
    {
        if (position < m_arrIndex.size())
            return m_arrIndex.get(position);

        return -1;
    }
}
