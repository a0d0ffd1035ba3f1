/*
 * Shows the execution records of one repayment plan, identified by "batchNo" from the start
 * bundle, as a grouped list that pages in from the server. initData wires the adapter and asks for
 * page 1, and the scroll listener asks for the next page once the last row is visible. pageNum,
 * hasNextPage and loading are the state shared between the scroll listener and the request
 * callbacks. A reply for page 1 replaces the list and later pages are appended, and a failed page
 * is rolled back so the same scroll can ask for it again.
 */
package cn.albeza.superrepay.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.albeza.superrepay.adapter.RepaymentListInfoGroupsAdapter;
import cn.albeza.superrepay.bean.RepaymentInfoBean;
import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.HttpRequest;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 还款明细: the execution records of the plan "batchNo", one group per plan date. Page 1 replaces
 * the list; scrolling to its end loads the next page while the server reports one.
 */
public class RepaymentRecordAct extends BaseActivity {

    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.rv_repayment_record)
    RecyclerView rvRepaymentRecord;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;

    private RepaymentListInfoGroupsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String batchNo;
    /**
     * Page that the next request sends. It starts at 1, is raised by the scroll listener before
     * each load and is lowered again by onFailure.
     */
    private int pageNum = 1;
    /**
     * Set only from the server's "nextPage" flag, so no further page is requested until a reply
     * says one exists.
     */
    private boolean hasNextPage = false;
    /**
     * True while a request is in flight, so another scroll stop cannot start a second request for
     * the same page.
     */
    private boolean loading = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repayment_record;
    }

    @Override
    public void initData() {
        titleBar.setTiteTextView(getString(R.string.repayment_record_title));
        // A missing "batchNo" becomes "", and that value is still sent to the server as is.
        batchNo = mBundle.getString("batchNo", "");
        layoutManager = new LinearLayoutManager(mContext);
        rvRepaymentRecord.setLayoutManager(layoutManager);
        adapter = new RepaymentListInfoGroupsAdapter(mContext);
        rvRepaymentRecord.setAdapter(adapter);
        loadRecords();
    }

    @Override
    public void initListener() {
        rvRepaymentRecord.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // All four conditions must hold: scrolling has stopped, more pages exist, nothing
                // is loading, and the last adapter position is visible. For example, with 10
                // items, position 9 has to be on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasNextPage && !loading
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // Raised before the request so loadRecords sends the new page number;
                    // onFailure undoes this if the request fails.
                    pageNum++;
                    loadRecords();
                }
            }
        });
    }

    private void loadRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("batchNo", batchNo);
        params.put("pageNum", String.valueOf(pageNum));

        // Set before the request starts and cleared in both callbacks, so the flag cannot stay
        // stuck after a reply.
        loading = true;
        showLoading();
        new HttpRequest.RequestBuilder<RepaymentInfoBean>()
                .url(ApiUrls.getAppMerRepayPlanDetailUrl)
                .tag("304")
                .params(params)
                .callback(new HttpRequest.ResponseCallback<RepaymentInfoBean>() {
                    @Override
                    public void onSuccess(Object tag, RepaymentInfoBean response) {
                        loading = false;
                        hideLoading();
                        // Only the exact string "1" keeps paging on; any other value, including
                        // null, stops further loads.
                        hasNextPage = TextUtils.equals(response.getData().getNextPage(), "1");
                        List<RepaymentInfoBean.DataBeanX.DataBean> data = response.getData().getData();
                        // Page 1 replaces whatever was shown, and every later page is appended to
                        // the groups already loaded.
                        if (pageNum == 1) {
                            adapter.setItems(data);
                        } else {
                            adapter.addItems(data);
                        }
                        // Checked after the update, so the "no data" view appears only when there
                        // is nothing to show at all, not when a later page is empty.
                        boolean empty = adapter.getGroupCount() == 0;
                        tvNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
                        rvRepaymentRecord.setVisibility(empty ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        loading = false;
                        hideLoading();
                        // The page that failed can be asked for again.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        showToast(message);
                    }

                    @Override
                    public Type getType() {
                        // Gives the request layer the full generic type, so the reply is parsed
                        // into RepaymentInfoBean.
                        return new TypeToken<RepaymentInfoBean>() {
                        }.getType();
                    }
                }).build().execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests carrying the same "304" tag given in loadRecords.
        HttpUtil.cancelTag("304");
        super.onDestroy();
    }
}
