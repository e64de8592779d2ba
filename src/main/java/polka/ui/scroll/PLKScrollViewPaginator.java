/*
 * Drives infinite-scroll loading for a ListView. Acting as the list's scroll listener, it calls
 * the Listener once the end of the list comes within offset rows of the visible ones. It then
 * stays quiet until stopLoading clears isLoading. An optional footer, inflated from a layout
 * resource, is added to the list; setEnabled removes or re-adds it, and invalidate detaches the
 * paginator.
 */
package polka.ui.scroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.EventListener;

public class PLKScrollViewPaginator implements AbsListView.OnScrollListener {

    /**
     * For example, with offset 2, first visible row 10, 5 rows visible and 17 rows in total, 10 +
     * 5 + 2 = 17 reaches the total and a load starts.
     */
    public int offset = 2;
    protected Context context;
    protected ListView listView;
    protected View footerView = null;
    protected Listener listener;
    protected boolean isLoading = false;
    protected boolean isEnabled = true;
    protected boolean footerAdded = false;

    public interface Listener extends EventListener {
        void scrollViewDidStartLoading();
    }

    /**
     * Unlike the other constructors, this one does not register itself as the list's scroll
     * listener, so onScroll runs only once a caller does that.
     */
    public PLKScrollViewPaginator(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        listener = null;
        isLoading = false;
    }
    public PLKScrollViewPaginator(Context context, ListView listView, Listener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        isLoading = false;
        this.listView.setOnScrollListener(this);
    }
    public PLKScrollViewPaginator(Context context, ListView listView, int footer) {
        this.context = context;
        this.listView = listView;
        listener = null;
        isLoading = false;
        this.listView.setOnScrollListener(this);
        setFooter(footer);
    }
    public PLKScrollViewPaginator(Context context, ListView listView, int footer, Listener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        isLoading = false;
        this.listView.setOnScrollListener(this);
        setFooter(footer);
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * Inflated with no parent and added at once; footerAdded records whether it is currently in
     * the list, so setEnabled and invalidate add or remove it only once.
     */
    public void setFooter(int footer) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(footer, null, false);
        listView.addFooterView(footerView);
        footerAdded = true;
    }
    /**
     * Afterwards no scroll events arrive and the listener is null. isEnabled is left as it was,
     * and footerView is kept, so a later setEnabled(true) would add the footer again.
     */
    public void invalidate() {
        isLoading = false;
        listener = null;
        listView.setOnScrollListener(null);
        if (footerView != null && footerAdded) {
            listView.removeFooterView(footerView);
        }
        footerAdded = false;
    }
    /**
     * Disabling stops onScroll from starting loads but does not clear an isLoading flag that is
     * already set.
     */
    public void setEnabled(boolean b) {
        isEnabled = b;
        if (isEnabled) {
            if ((footerView != null && !footerAdded)) {
                listView.addFooterView(footerView);
                footerAdded = true;
            }
        } else {
            if (footerView != null && footerAdded) {
                listView.removeFooterView(footerView);
                footerAdded = false;
            }
        }
    }
    /**
     * Must be called after each load finishes, or no further load will start.
     */
    public void stopLoading() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isEnabled) {
            // Start loading when the end of the list is within offset items
            if (firstVisibleItem + visibleItemCount + offset >= totalItemCount) {
                // onScroll fires many times per gesture. This flag limits each load to a single
                // callback until stopLoading(); with no listener yet, no load starts.
                if (!isLoading && listener != null) {
                    isLoading = true;
                    listener.scrollViewDidStartLoading();
                }
            }
        }
    }
}
