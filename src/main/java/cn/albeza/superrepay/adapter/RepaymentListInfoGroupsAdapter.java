/*
 * Shows repayment details grouped by transaction date. Each group entity gives a header with its
 * plan date, and each entry in its date list becomes a child row with card number, amount,
 * merchant type, a direction badge and an execution status. Callers fill itemList with setItems,
 * which replaces, or addItems, which appends; both ignore null and refresh the whole list. A child
 * row is made of several labeled text views looked up through the holder, and each bind writes
 * every one of them again.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.albeza.superrepay.bean.RepaymentInfoBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.allen.library.SuperTextView;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.ralmemex.android.util.AmountUtils;

import java.util.ArrayList;
import java.util.List;

public class RepaymentListInfoGroupsAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Owned by the adapter; both setters copy elements into this list rather than keeping the
     * caller's reference.
     */
    private List<RepaymentInfoBean.DataBeanX.DataBean> itemList = new ArrayList<>();

    public RepaymentListInfoGroupsAdapter(Context context) {
        super(context);
    }

    /**
     * Appends after the existing groups, keeping the order in which they arrive, for example a
     * next page of dates.
     */
    public void addItems(List<RepaymentInfoBean.DataBeanX.DataBean> list) {
        if (null != list) {
            this.itemList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<RepaymentInfoBean.DataBeanX.DataBean> list) {
        if (null != list) {
            this.itemList.clear();
            this.itemList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return null == itemList ? 0 : itemList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose date list is null has no child rows, only its header.
        List<RepaymentInfoBean.DataBeanX.DataBean.DateBean> child = itemList.get(groupPosition).getDate();
        return null == child ? 0 : child.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_repaymentinfo_head;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_repaymentinfo_detail;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        RepaymentInfoBean.DataBeanX.DataBean data = itemList.get(groupPosition);
        // Shows the 计划时间 label followed by the date, or the label alone when the date is null.
        holder.setText(R.id.tv_plandate,String.format("计划时间%s",data.getTransDate() == null ? "" : data.getTransDate()));
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {
        RepaymentInfoBean.DataBeanX.DataBean.DateBean child = itemList.get(groupPosition).getDate().get(childPosition);
        SuperTextView s_tv_repaymentNo = holder.get(R.id.s_tv_repaymentNo);
        SuperTextView s_tv_task_amount = holder.get(R.id.s_tv_task_amount);
        SuperTextView s_tv_merchant_type = holder.get(R.id.s_tv_merchant_type);
        SuperTextView s_tv_status = holder.get(R.id.s_tv_status);
        SuperTextView s_repayment_time = holder.get(R.id.s_repayment_time);
        TextView js_status = holder.get(R.id.js_status);

        // An empty or null merchant type hides that line; otherwise it is filled and made visible
        // again, because a recycled row may have been hidden.
        if (TextUtils.isEmpty(child.getPlanMerType())){
            s_tv_merchant_type.setVisibility(View.GONE);
        } else {
            s_tv_merchant_type.b(child.getPlanMerType());
            s_tv_merchant_type.setVisibility(View.VISIBLE);
        }

        String status = "";
        // "IN" gets the 入账 label with one badge background, and "OUT" gets 消费 with another. Any
        // other plan type shows an empty label and sets no background.
        if (TextUtils.equals(child.getPlan_type(), "IN")){
            status = "入账";
            js_status.setBackground(mContext.getResources().getDrawable(R.drawable.status_hk_corners_shape));
        } else if (TextUtils.equals(child.getPlan_type(), "OUT")){
            status = "消费";
            js_status.setBackground(mContext.getResources().getDrawable(R.drawable.status_hkxf_corners_shape));
        }
        js_status.setText(status);

        // Status codes "0" to "3" map to not run, running, succeeded and failed; any other value,
        // including null, shows an empty status.
        String planStatus = "";
        if (TextUtils.equals(child.getPlan_status(), "0")){
            planStatus = "未执行";
        } else if (TextUtils.equals(child.getPlan_status(), "1")){
            planStatus = "执行中";
        } else if (TextUtils.equals(child.getPlan_status(), "2")){
            planStatus = "执行成功";
        } else if (TextUtils.equals(child.getPlan_status(), "3")){
            planStatus = "执行失败";
        }
        s_tv_status.b(planStatus);
        s_tv_repaymentNo.b(String.valueOf(child.getCard_no()));
        // The yuan unit 元 is appended after the formatted amount.
        s_tv_task_amount.b(AmountUtils.format(child.getPlan_amount()) + "元");
        s_repayment_time.b(child.getCreate_time());
    }
}
