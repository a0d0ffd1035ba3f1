/*
 * Lists repayment plans page by page in a pull-to-refresh list. loadOrderList picks one of two
 * endpoints, depending on whether an account number came in the extras, and sends the stored
 * merchant number and the current pageNum. Each response sets hasNextPage and whiteCardUrl, then
 * replaces the adapter items on page 1 or appends them on later pages. A refresh, or a RESULT_OK
 * from OrderinfoDialogAct, resets to page 1. Load more advances only while hasNextPage holds, and
 * tapping an item hands its batch, status and type fields plus whiteCardUrl to OrderinfoDialogAct.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.HttpRequest;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.adapter.OrderDetailAdapter;
import cn.albeza.superrepay.bean.OrderDetailInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import medusa.theone.waterdroplistview.view.WaterDropListView;

/**
 * @desc: 交易账单 或明细
 */

public class OrderDetailAct extends BaseActivity {

    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.lv_order_detail)
    WaterDropListView lvOrderDetail;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Created in initData before the first load; both page modes write into it.
     */
    private OrderDetailAdapter adapter;
    /**
     * Stays false until a response reports "1", so load more before the first success only shows
     * the last-page toast.
     */
    private boolean hasNextPage = false;
    /**
     * Page numbers start at 1, and page 1 is the signal to replace rather than append the list.
     */
    private int pageNum = 1;
    /**
     * A single map is reused for every request and is cleared at the start of each load, so it
     * holds only the keys for the current call.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Holds the tag of the most recent request; onDestroy cancels by it.
     */
    String requestTag = "";
    private String accountNo;
    /**
     * Taken from the latest response and null until one arrives; it is forwarded on every item
     * tap.
     */
    private String whiteCardUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initData() {
        // Without the key, accountNo stays null and the list uses the merchant-wide endpoint.
        if (extras != null && extras.containsKey("account_no")) {
            accountNo = extras.getString("account_no");
        }
        adapter = new OrderDetailAdapter(context);
        lvOrderDetail.setAdapter(adapter);
        loadOrderList();
    }

    private void loadOrderList() {
        requestParams.clear();
        String url;
        // A null account number and an empty one both select the merchant endpoint, which sends no
        // accountNo.
        if (!TextUtils.isEmpty(accountNo)) {
            url = ApiUrls.getAppMerRepayPlanByAccountNoUrl;
            requestTag = "310";
            requestParams.put("accountNo", accountNo);
            requestParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        } else {
            url = ApiUrls.getAppMerRepayPlanUrl;
            requestTag = "301";
            requestParams.put("merchantNo", UserInfo.loadFromStorage().getMerchantNo());
        }

        // For example, after two load-more calls pageNum is 3, and "3" is sent.
        requestParams.put("pageNum", String.valueOf(pageNum));

        showLoading();
        new HttpRequest.RequestBuilder<OrderDetailInfo>()
                .url(url)
                .tag(requestTag)
                .params(requestParams)
                .callback(new HttpRequest.ResponseCallback<OrderDetailInfo>() {
                    @Override
                    public void onSuccess(Object tag, OrderDetailInfo response) {
                        hideLoading();
                        // Only the exact string "1" enables further pages; any other value,
                        // including null, ends paging.
                        if (TextUtils.equals(response.getData().getNextPage(), "1")) {
                            hasNextPage = true;
                        } else {
                            hasNextPage = false;
                        }

                        whiteCardUrl = response.getData().getWhiteCardUrl();
                        LogUtils.debug("" + whiteCardUrl);

                        lvOrderDetail.a(hasNextPage);
                        List<OrderDetailInfo.DataBeanX.DataBean> data = response.getData().getData();
                        // A null or empty first page shows the no-data view and hides the list.
                        if (data != null && data.size() > 0) {
                            tvNoData.setVisibility(View.GONE);
                            lvOrderDetail.setVisibility(View.VISIBLE);
                            // A refresh resets pageNum to 1, so its results replace the list; load
                            // more to page 2 appends to it.
                            if (pageNum == 1) {
                                adapter.replaceItems(data);
                            } else {
                                adapter.addItems(data);
                            }
                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        hideLoading();
                        // On page 1 a failure swaps the list for the no-data view; on later pages,
                        // showEmptyView leaves the shown list alone.
                        showEmptyView();
                        showToast(message);
                    }

                    @Override
                    public Type getType() {
                        return new TypeToken<OrderDetailInfo>() {
                        }.getType();
                    }
                }).build().execute();
    }

    private void showEmptyView() {

        // Views are null after unbind, so a callback arriving late must not touch them. A later
        // page that fails or comes back empty keeps the pages already shown.
        if (tvNoData != null && lvOrderDetail != null && pageNum == 1) {
            tvNoData.setVisibility(View.VISIBLE);
            lvOrderDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        lvOrderDetail.setPullLoadEnable(true);
        lvOrderDetail.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 before loading makes the response replace the whole list instead
                // of appending to it.
                pageNum = 1;
                loadOrderList();
                lvOrderDetail.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // pageNum advances only when the previous response reported another page;
                // otherwise the user is told this is already the last page.
                if (hasNextPage) {
                    pageNum++;
                    loadOrderList();
                } else {
                    showToast("已经是最后一页了");
                }
                lvOrderDetail.stopLoadMore();
            }
        });

        lvOrderDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailInfo.DataBeanX.DataBean item = (OrderDetailInfo.DataBeanX.DataBean) parent.getAdapter().getItem(position);

                Bundle bundle = new Bundle();

                String batchNo = item.getBatch_no();
                String status = item.getStatus();
                String repay_type = item.getRepay_type();
                String expect_status = item.getExpect_status();
                bundle.putString("batchNo", batchNo);
                bundle.putString("status", status);
                bundle.putString("expect_status", expect_status);
                bundle.putString("repay_type", repay_type);
                // whiteCardUrl comes from the most recent response and is null if none has arrived
                // yet.
                bundle.putString("whiteCardUrl", whiteCardUrl);

                // Request code 1001 is the one onActivityResult checks to trigger a reload.
                goActivityForResult(OrderinfoDialogAct.class, bundle, 1001);

            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for 1001 reloads from page 1; any other result leaves the current list
        // unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            pageNum = 1;
            loadOrderList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        // Cancels by the tag of the latest loadOrderList call before the activity is torn down.
        HttpUtil.cancelTag(requestTag);//取消网络请求
        super.onDestroy();

    }

}
