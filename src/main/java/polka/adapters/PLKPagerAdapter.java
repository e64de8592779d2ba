/*
 * A PagerAdapter that builds a page for each entry in its items list. instantiateItem inflates
 * resourceId, lets the Listener bind the item, adds the page to the container and returns the page
 * view itself as its key. isViewFromObject matches that key by identity, and destroyItem removes
 * it. add and remove change only items, and PagerAdapter needs notifyDataSetChanged called after
 * such changes.
 */
package polka.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PLKPagerAdapter extends PagerAdapter {

    private Activity context;
    private ArrayList<Object> items;
    private int resourceId;
    private Listener listener = null;

    public static interface Listener {
        public void onAdapterCreatedView(int position, View view, Object o);
    }

    public PLKPagerAdapter(Activity context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        this.listener = null;
        this.items = new ArrayList<Object>();
    }

    public PLKPagerAdapter(Activity context, int resourceId, ArrayList<Object> items) {
        this.context = context;
        this.resourceId = resourceId;
        this.listener = null;
        this.items = items;
    }

    public PLKPagerAdapter(Activity context, int resourceId, ArrayList<Object> items, Listener l) {
        this.context = context;
        this.resourceId = resourceId;
        this.listener = l;
        this.items = items;
    }

    public PLKPagerAdapter(Activity context, int resourceId, Listener l) {
        this.context = context;
        this.resourceId = resourceId;
        this.listener = l;
        this.items = new ArrayList<Object>();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public ArrayList<Object> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Accepts only strings, although items holds Objects.
     */
    public void add(String object) {
        this.items.add(object);
    }

    public void remove(Object object) {
        this.items.remove(object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View viewLayout = inflater.inflate(this.resourceId, container, false);

        // The item is read only when a listener is set, so without one the position is never
        // looked up.
        if(this.listener != null) {
            Object o = this.getItem(position);
            this.listener.onAdapterCreatedView(position, viewLayout, o);
        }

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the layout's root to be a ViewGroup.
        container.removeView((ViewGroup) object);
    }
}
