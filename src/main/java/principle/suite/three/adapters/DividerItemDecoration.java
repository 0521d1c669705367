/*
 * Draws a Drawable divider between rows of a RecyclerView that uses a LinearLayoutManager, in
 * either orientation and in reverse layouts. getItemOffsets reserves the divider's intrinsic size
 * before every item except position 0, and onDrawOver paints the divider into that gap over the
 * children. Optional dividers before the first and after the last attached child are controlled by
 * two flags. For vertical lists, the left and right margins shift the divider's horizontal extent.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import principle.suite.three.utils.PixelUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * When true, the divider is also drawn at the first attached child, not only between children.
     */
    private boolean mShowFirstDivider = false;
    /**
     * When true, one extra divider is drawn past the edge of the last attached child.
     */
    private boolean mShowLastDivider = false;
    private Drawable mDivider;
/**
 * Only used for vertical lists. Both stay 0 for the Drawable-only constructors and when
 * isTaskAdapter is true.
 */
private int leftMargin;
private int rightMargin;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Reads the theme's listDivider drawable. If it is null, neither callback adds space or
        // draws.
        final int[] ATTRS = new int[]{android.R.attr.listDivider};
        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        leftMargin  = PixelUtils.pxToDp(context, 80);
        rightMargin = PixelUtils.pxToDp(context,56);
    }

    public DividerItemDecoration(Drawable myDivider) {
        mDivider = myDivider;
    }

    public DividerItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
        this(context, attrs);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
        leftMargin  = PixelUtils.pxToDp(context, 80);
        rightMargin = PixelUtils.pxToDp(context,56);
    }

    /**
     * Passing isTaskAdapter as true keeps both margins at 0, so dividers span the full padded
     * width.
     */
    public DividerItemDecoration(Context context, Drawable myDivider, boolean showFirstDivider, boolean showLastDivider, boolean isTaskAdapter) {
        this(myDivider);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
        if(!isTaskAdapter) {
            leftMargin  = PixelUtils.pxToDp(context, 80);
            rightMargin = PixelUtils.pxToDp(context,56);
        }
    }

    public DividerItemDecoration(Context context, Drawable myDivider, boolean showFirstDivider, boolean showLastDivider) {
        this(myDivider);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) {
            return;
        }
        // Position 0 and views without an adapter position (-1, for example during removal) get no
        // gap.
        if (parent.getChildLayoutPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // For example, a 2px-high divider gives each later row 2px of space above it, which
            // onDrawOver fills.
            outRect.top = mDivider.getIntrinsicHeight();
        } else {
            outRect.left = mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        int left;
        int right;
        int top;
        int bottom;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();
        int dividerSize;
        // Divider extent across the list direction
        if (orientation == LinearLayoutManager.VERTICAL) {
            dividerSize = mDivider.getIntrinsicHeight();
            left = parent.getPaddingLeft()+leftMargin;
            // The left edge moves inward by leftMargin and the right edge moves outward by
            // rightMargin. For example, width 1000, no padding and margins of 40 and 20 give left
            // 40 and right 1020.
            right = parent.getWidth() - parent.getPaddingRight()+rightMargin;

            top = 0;
            bottom = 0;
        } else {
            dividerSize = mDivider.getIntrinsicWidth();
            left = 0;
            right = 0;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // i counts attached child views, not adapter positions, so the divider skipped here is at
        // the topmost visible child, not necessarily item 0.
        int start = mShowFirstDivider ? 0 : 1;
        for (int i = start; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // In reverse layout the divider sits at the child's bottom edge, matching where
                // rows are stacked.
                if (isReverseLayout(parent)) {
                    bottom = child.getBottom() - params.bottomMargin;
                    top = bottom - dividerSize;
                } else {
                    top = child.getTop() - params.topMargin;
                    bottom = top + dividerSize;
                }
            } else {
                if (isReverseLayout(parent)) {
                    right = child.getRight() - params.rightMargin;
                    left = right - dividerSize;
                } else {
                    left = child.getLeft() - params.leftMargin;
                    right = left + dividerSize;
                }
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        // Divider after the last item
        if (mShowLastDivider && childCount > 0) {
            // Placed just past the last child's bottom or right edge plus its margin. The
            // cross-axis bounds are reused from the setup above.
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
            } else {
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Throws unless the layout manager is a LinearLayoutManager. Both callbacks use it, so any
     * other manager fails on the first offset or draw pass.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    private boolean isReverseLayout(RecyclerView parent){
        if (parent.getLayoutManager() instanceof LinearLayoutManager){
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return  layoutManager.getReverseLayout();
        }
        else
        {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
