/*
 * A GestureDetector fed from onInterceptTouchEvent decides when a touch is a tap, and the
 * long-press callback looks up the row itself; both report the view under the finger and its
 * position. Registered on a RecyclerView, it watches touches without taking them from the list.
 */
package principle.suite.three.listners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns raw touches on the list into tap and long-press callbacks with the adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * The callbacks receive the child view and its adapter position.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        // The detector outlives the constructor, so the list and listener captured here stay fixed
        // for this object.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks a tap, which onInterceptTouchEvent uses to fire
                // onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Uses the press point to find the row, so a long press over empty space reports
                // nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector is only fed touches that land on a child, so a gesture that starts on
        // empty space is never seen.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildPosition(child));
        }
        // Always returns false so the RecyclerView still scrolls and handles the touch
        // normally.
        return false;
    }

    /**
     * RecyclerView sends touches here only after an intercept returns true, which never happens,
     * so this stays empty.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    /**
     * Nothing to do, since this listener never takes over a touch stream.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {


    }
}
