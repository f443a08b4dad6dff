/*
 * Shows the association list held by the WarehouseData singleton as rows with a name, an activity
 * and an optional icon. The adapter keeps no copy of that list: the row count, each bound row and
 * getData all read m_arrAssociationData at the moment they are called. Changes to the list
 * therefore show once the RecyclerView is told to refresh. Icons are looked up in CacheStoreImage
 * by URL, and row clicks go to the ItemClickListener with the row's adapter position.
 */
package net.elbenor.jeff.app.rollerparis.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.associations.AssociationData;

public class RecyclerViewAdapterAssociation  extends RecyclerView.Adapter<RecyclerViewAdapterAssociation.ViewHolder>
{
    private LayoutInflater  mInflater;
    private ItemClickListener mClickListener;
    /**
     * Used both to build the inflater and for the image cache lookup made while binding each row.
     */
    private Context         m_context;

    public RecyclerViewAdapterAssociation(Context context, ItemClickListener listener)
    {
        m_context = context;
        setClickListener(listener);
        mInflater = LayoutInflater.from(m_context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.recycleview_row_association, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        AssociationData assoData = getData(position);
        holder.m_tvTitle.setText(assoData.m_strName);
        holder.m_tvActivity.setText(assoData.m_strActivity);
        // The image is cleared first, as rows are recycled; a null URL would throw here.
        holder.m_ivIcon.setImageDrawable(null);
        if (!assoData.m_strUrlIcon.isEmpty())
        {
            // The cache receives the URL and the context; when it returns null, the row keeps the
            // cleared image and shows no icon.
            Bitmap  img = CacheStoreImage.getInstance().getImage(assoData.m_strUrlIcon, m_context);
            if (img != null)
                holder.m_ivIcon.setImageBitmap(img);
        }
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        return WarehouseData.getIntance().m_arrAssociationData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView m_tvTitle;
        TextView m_tvActivity;
        ImageView m_ivIcon;
        LinearLayout m_llRowAssociation;

        ViewHolder(View itemView)
        {
            super(itemView);
            m_tvTitle = itemView.findViewById(R.id.tvAssociationName);
            m_tvActivity = itemView.findViewById(R.id.tvAssociationType);
            m_ivIcon = itemView.findViewById(R.id.imgAssoLogo);

            m_llRowAssociation = itemView.findViewById(R.id.llRowAssocaition);
            // The listener is registered on the row layout, so that layout is the view handed to
            // onItemClick.
            m_llRowAssociation.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // With no listener set, the click is dropped; otherwise the listener gets the position
            // the RecyclerView currently gives this holder.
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
     * Returns null for a position at or past the end of the list instead of throwing, so callers
     * must check the result before using it.
     */
    public AssociationData getData(int position)
    {
        if (position < WarehouseData.getIntance().m_arrAssociationData.size())
            return WarehouseData.getIntance().m_arrAssociationData.get(position);
        return null;
    }
}
