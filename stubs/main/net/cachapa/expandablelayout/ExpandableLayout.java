// Stand-in for ExpandableLayout (no registry serves it): shows or hides its children, no animation.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static class State {
        public static final int COLLAPSED = 0;
        public static final int COLLAPSING = 1;
        public static final int EXPANDING = 2;
        public static final int EXPANDED = 3;
    }

    private boolean m_bExpanded = false;
    private OnExpansionUpdateListener m_listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Children inflated from XML start hidden, as the layout starts collapsed.
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(m_bExpanded ? View.VISIBLE : View.GONE);
    }

    public boolean isExpanded() { return m_bExpanded; }
    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) { m_listener = listener; }
    /**
     * Switches at once with no steps in between, unlike ExpandableLayout, whose expand() and
     * collapse() animate by default.
     */
    public void expand() { setExpanded(true, State.EXPANDING, State.EXPANDED); }
    public void collapse() { setExpanded(false, State.COLLAPSING, State.COLLAPSED); }

    // Reports the moving state at the start fraction, then the final state at the end one.
    private void setExpanded(boolean bExpanded, int iMoving, int iEnd) {
        float fEnd = bExpanded ? 1f : 0f;
        if (m_listener != null) {
            m_listener.onExpansionUpdate(1f - fEnd, iMoving);
        }
        m_bExpanded = bExpanded;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(bExpanded ? View.VISIBLE : View.GONE);
        }
        if (m_listener != null) {
            m_listener.onExpansionUpdate(fEnd, iEnd);
        }
    }
}
