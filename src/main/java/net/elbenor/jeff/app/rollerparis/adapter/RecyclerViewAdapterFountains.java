/*
 * Lists the fountains from the WarehouseData singleton, one row per entry, showing zip code and
 * commune, a street address and, when known, the distance in kilometres. The row last selected,
 * identified by m_iLastIdFounctainListSelected, is tinted with the list-item colour and the others
 * are white. Each row has three click targets: the row, the navigation icon and the share icon.
 * All three go to the same ItemClickListener, which tells them apart by the view it receives.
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
import net.elbenor.jeff.app.rollerparis.data.fountains.FountainData;

public class RecyclerViewAdapterFountains extends RecyclerView.Adapter<RecyclerViewAdapterFountains.ViewHolder>
{
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context m_context;
    /**
     * Public switch read at bind time; setting it to false hides the distance suffix, and rows
     * already shown change only after a refresh.
     */
    public boolean  m_bDisplayDistance = true;

    /**
     * Holds the reference taken from the warehouse at construction; if that field is later
     * assigned another list, this adapter keeps showing the old one.
     */
    private ArrayList<FountainData>  m_arrFountainData = null;   // fountain data to display

    public RecyclerViewAdapterFountains(Context context, ItemClickListener listener)
    {
        m_context = context;
        setClickListener(listener);
        m_arrFountainData = WarehouseData.getIntance().m_arrListFountains;
        mInflater = LayoutInflater.from(m_context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycleview_row_fountains, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FountainData fontaineData = m_arrFountainData.get(position);
        // The background is set on both branches because a recycled row may still carry the
        // highlight from an earlier binding.
        if (WarehouseData.getIntance().m_iLastIdFounctainListSelected == fontaineData.m_Id)
            holder.m_llRowFountain.setBackgroundColor(m_context.getResources().getColor(R.color.colorBckListItem));
        else
            holder.m_llRowFountain.setBackgroundColor(Color.WHITE);
        holder.m_tvZipCode.setText(String.format("%1$d %2$s", fontaineData.fields.m_iZipCode, fontaineData.fields.m_strCommune));

        String adress;
        // The odd street number wins over the even one; with neither, only the street name is
        // shown.
        if (fontaineData.fields.m_strNoVoieImpair != null)
            adress = String.format("%1$s %2$s", fontaineData.fields.m_strNoVoieImpair, fontaineData.fields.m_strVoie);
        else if (fontaineData.fields.m_strNoVoiePair != null)
            adress = String.format("%1$s %2$s", fontaineData.fields.m_strNoVoiePair, fontaineData.fields.m_strVoie);
        else
            adress = fontaineData.fields.m_strVoie;

        holder.m_tvAdress.setText(adress);
        // A distance of exactly 0 counts as unknown and adds nothing. Otherwise metres become
        // kilometres cut to four characters: 1534 gives 1.534, shown as 1.53 km, and 12345 gives
        // 12.345, shown as 12.3 km.
        if (m_bDisplayDistance && fontaineData.m_fDistance != 0)
        {
            String strKm = Float.toString(fontaineData.m_fDistance/1000);
            holder.m_tvAdress.setText(holder.m_tvAdress.getText() + " - " + strKm.substring(0, Math.min(4, strKm.length())) + " km");
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return m_arrFountainData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView m_tvAdress;
        TextView m_tvZipCode;

        ImageView m_ivToNavigation;
        ImageView m_ivShare;
        LinearLayout m_llRowFountain;

        ViewHolder(View itemView) {
            super(itemView);
            m_tvAdress = itemView.findViewById(R.id.tvFontaineAdress);
            m_tvZipCode = itemView.findViewById(R.id.tvFontaineZipCode);

            m_ivToNavigation = itemView.findViewById(R.id.ivToNavigation);
            m_ivShare = itemView.findViewById(R.id.ivShare);
            m_llRowFountain = itemView.findViewById(R.id.llRowFountain);

            m_llRowFountain.setOnClickListener(this);
            m_ivToNavigation.setOnClickListener(this);
            m_ivShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Returns the modele field of the entry at that position; an out-of-range id makes the list's
     * get throw.
     */
    String getItem(int id) {
        return m_arrFountainData.get(id).fields.modele;
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Returns null past the end instead of throwing, unlike getItem.
     */
    public FountainData getData(int position)
    {
        if (position < m_arrFountainData.size())
            return m_arrFountainData.get(position);
        return null;
    }
}
