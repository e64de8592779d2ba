/*
 * An ArrayAdapter for grid cells that keeps its own items list and hands cell binding to a
 * Listener. getItem and getCount read items, while add and remove update both items and the
 * superclass list so the two stay in step. getView inflates resourceId only when no recycled cell
 * is given. It calls onAdapterCreateView just for those new cells and onAdapterCreatedView on
 * every call, so one-time setup and per-position binding can be kept apart.
 */
package polka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

public class PLKGridViewAdapter extends ArrayAdapter<Object> {

    /**
     * Interfaces para clase PLKGridViewAdapter.
     */

    public static interface Listener {

        public void onAdapterCreateView(int position, View row, Object o);
        public void onAdapterCreatedView(int position, View row, Object o);
    }

    /**
     * Backs getItem and getCount; the superclass keeps a parallel copy through add and remove.
     */
    private ArrayList<Object> items;

    private int resourceId;

    private Listener listener = null;

    public PLKGridViewAdapter(Context context, int resourceId) {

	    super(context,resourceId);
        this.resourceId = resourceId;
        this.items = new ArrayList<Object>();
        this.listener = null;
    }

    public PLKGridViewAdapter(Context context, int resourceId, ArrayList<Object> objects) {

        super(context,resourceId);
        this.resourceId = resourceId;
        // The caller's list is stored without copying, so its later changes show in getItem and
        // getCount; the superclass list starts empty.
        this.items = objects;
        this.listener = null;
    }

    public PLKGridViewAdapter(Context context, int resourceId, ArrayList<Object> objects, Listener listener) {

        super(context,resourceId);
        this.resourceId = resourceId;
        this.items = objects;
        this.listener = listener;
    }

    public PLKGridViewAdapter(Context context, int resourceId, Listener listener) {

        super(context,resourceId);
        this.resourceId = resourceId;
        this.items = new ArrayList<Object>();
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Metodo que permite obtener un View basado en la posicion position del adapter:
     */

    public View getViewByPosition(GridView gridView, int position) {

        // Only visible cells exist as children, so the adapter position is shifted by the first
        // visible one. With 10 first visible, position 12 is child 2.
        final int firstPosition = gridView.getFirstVisiblePosition();
        final int wantedChild = position - firstPosition;

        // Returns null for a position that is not on screen.
        if (wantedChild < 0 || wantedChild >= gridView.getChildCount()) {
            return null;
        }

        return gridView.getChildAt(wantedChild);
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void add(Object object) {
        items.add(object);
        super.add(object);
    }

    @Override
    public void remove(Object object) {
        items.remove(object);
        super.remove(object);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        Object item = this.getItem(position);

        // A null row means nothing can be recycled, so the cell is inflated and given its one-time
        // setup.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, parent, false);

            if(this.listener != null) {
                listener.onAdapterCreateView(position, row, item);
            }
        }

        // Runs for new and recycled cells alike, so per-position content must be set here.
        if(listener != null) {
            this.listener.onAdapterCreatedView(position, row, item);
        }

        return row;
    }
}
