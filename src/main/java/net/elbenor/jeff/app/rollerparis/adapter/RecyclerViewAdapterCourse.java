/*
 * Lists the courses held by the WarehouseData singleton, filtered by the level in
 * m_strCurrentCourseLevel, with a plus/less button that expands a row to show its comment.
 * updateData rebuilds m_arrIndex, the positions in m_arrListCourses that pass the filter, and
 * every other method maps a row position through it. It runs in the constructor and must be called
 * again, followed by a RecyclerView refresh, after the level or the course list changes. Row
 * clicks go to the ItemClickListener, while expand-button clicks toggle the comment inside the
 * holder.
 */
package net.elbenor.jeff.app.rollerparis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.codesgood.views.JustifiedTextView;

import java.util.ArrayList;

import net.elbenor.jeff.app.rollerparis.R;
import net.elbenor.jeff.app.rollerparis.data.WarehouseData;
import net.elbenor.jeff.app.rollerparis.data.courses.CourseData;

public class RecyclerViewAdapterCourse extends RecyclerView.Adapter<RecyclerViewAdapterCourse.ViewHolder>
{
    private LayoutInflater  mInflater;
    private ItemClickListener mClickListener;
    /**
     * Maps row position to course index in ascending order; its size is the row count.
     */
    private ArrayList<Integer>  m_arrIndex = new ArrayList<Integer>();  // index of data to display
    private Context m_context;

    public RecyclerViewAdapterCourse(Context context, ItemClickListener listener)
    {
        m_context = context;
        setClickListener(listener);
        updateData();
        mInflater = LayoutInflater.from(m_context);
    }


    public void updateData()
    {
        String  strRequiredLevel = WarehouseData.getIntance().m_strCurrentCourseLevel;
        m_arrIndex.clear();

        // Starts at -1 so the increment at the top of the loop gives each course its own list
        // index, beginning at 0.
        int i = -1;
        for (CourseData cd : WarehouseData.getIntance().m_arrListCourses)
        {
            i++;
            // The all-levels label keeps every course; otherwise the level must match exactly.
            // Example: levels A, B, A with A selected give indices 0 and 2, so row 1 shows course
            // 2.
            if (strRequiredLevel.compareTo(m_context.getString(R.string.CourseAllLevel)) == 0)
                m_arrIndex.add(i);
            else if (cd.m_strLevel.compareTo(strRequiredLevel) == 0)
                    m_arrIndex.add(i);
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.recycleview_row_course, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        CourseData cd = getData(position);

        holder.m_tvTitle.setText(cd.m_strName);
        // The localized CourseLevelDistance pattern receives the level first and the distance
        // second.
        holder.m_tvLevelAnddistance.setText(String.format(m_context.getString(R.string.CourseLevelDistance), cd.m_strLevel, cd.m_strDistance));
        holder.m_tvComment.setText(cd.m_strComment);
        // Rows are recycled: each course starts collapsed.
        holder.m_ivMore.setImageDrawable(m_context.getDrawable(R.drawable.ic_plus));
        holder.m_tvComment.setVisibility(View.GONE);
        holder.m_vSeparatorComment.setVisibility(View.GONE);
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
        TextView m_tvLevelAnddistance;
        JustifiedTextView m_tvComment;

        ImageView m_ivMore;

        LinearLayout m_llRowCourse;
        View    m_vSeparatorComment;

        ViewHolder(View itemView)
        {
            super(itemView);
            m_tvTitle = itemView.findViewById(R.id.tvCourseTitle);
            m_tvLevelAnddistance = itemView.findViewById(R.id.tvCourseLevelAndDistance);
            m_tvComment = itemView.findViewById(R.id.tvCourseComment);
            m_ivMore = itemView.findViewById(R.id.ivMore);
            m_llRowCourse = itemView.findViewById(R.id.llRowCourse);
            m_vSeparatorComment = itemView.findViewById(R.id.vSeparatorComment);

            m_llRowCourse.setOnClickListener(this);
            m_ivMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (mClickListener != null)
            {
                // Toggling only happens when a listener is set, since this test sits inside the
                // null check above.
                if (view.getId() == R.id.llButtonPlus || view.getId() == R.id.ivMore)
                {
                    // Visibility is kept on the holder, not on the data; binding collapses the row.
                    if (m_tvComment.getVisibility() == View.GONE)
                    {
                        m_ivMore.setImageDrawable(m_context.getDrawable(R.drawable.ic_less));
                        m_tvComment.setVisibility(View.VISIBLE);
                        m_vSeparatorComment.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_ivMore.setImageDrawable(m_context.getDrawable(R.drawable.ic_plus));
                        m_tvComment.setVisibility(View.GONE);
                        m_vSeparatorComment.setVisibility(View.GONE);
                    }
                }
                else
                    mClickListener.onItemClick(view, getAdapterPosition());
            }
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
     * Maps the row position to its course through m_arrIndex; returns null when the position is
     * past the filtered rows.
     */
    public CourseData getData(int position)
    {
        if (position < m_arrIndex.size())
            return WarehouseData.getIntance().m_arrListCourses.get(m_arrIndex.get(position));

        return null;
    }

    /**
     * Returns -1 for a position past the filtered rows, so the caller can tell it apart from a
     * valid course index.
     */
    public int getIndex(int position)
    {
        if (position < m_arrIndex.size())
            return m_arrIndex.get(position);
        return -1;
    }

}
