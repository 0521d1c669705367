/*
 * Base class for RecyclerView adapters that adds an optional empty view. Subclasses call
 * checkEmptyView with their item count, which shows the view at zero items and hides it (GONE)
 * otherwise. setMessage changes its text only when the view is a TextView.
 */
package principle.suite.three.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T>{

    private View emptyView;

    protected void checkEmptyView(int count) {

        // Without an empty view, checkEmptyView does nothing, so subclasses can always call it.
        if(emptyView == null)
            return;

        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setMessage(CharSequence message){
        if(emptyView != null && emptyView instanceof TextView)
            ((TextView) emptyView).setText(message);
    }
}
