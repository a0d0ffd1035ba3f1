/*
 * Stand-in for medusa.theone.waterdroplistview.view.WaterDropListView (a pull-to-refresh ListView
 * from a local library module, not served by any registry). Members the app calls:
 * setPullLoadEnable, setWaterDropListViewListener, stopRefresh, stopLoadMore and a(boolean), the
 * library's shortened name for "more pages exist". A downward pull from the top of the list asks
 * the listener to refresh; coming to rest at the end of the list, with loading enabled, asks it to
 * load more. No header or footer views are added, so item positions are the adapter's.
 */
package medusa.theone.waterdroplistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class WaterDropListView extends ListView {

    /** Pull distance in pixels that starts a refresh. */
    private static final int PULL_DISTANCE = 150;

    private IWaterDropListViewListener listener;
    private boolean pullLoadEnable;
    private boolean hasMore;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public WaterDropListView(Context context) {
        this(context, null);
    }

    public WaterDropListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public WaterDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                        && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Records whether more pages can be loaded. */
    public void a(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    private void startRefresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The listener itself tells the user when no further page exists, so it is asked whenever
        // loading is enabled.
        if (pullLoadEnable && !loading && !refreshing && listener != null) {
            loading = true;
            listener.onLoadMore();
        }
    }

    private boolean atTop() {
        return getCount() == 0 || (getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && atTop()) {
                    startRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
