/*
 * Lists a repayment plan grouped by day. Each plan-list entry becomes a header showing its plan
 * day, followed by one row per day-plan entry with a period number, a formatted amount and an
 * optional merchant type. setPlans replaces the adapter's own copy of the data and refreshes every
 * row. Tapping the merchant-type view reports the group and child position to the listener set
 * through setListener. The field is read at tap time, so the listener can be set before or after
 * binding.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.albeza.superrepay.bean.PerfectRepayInfoBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.ralmemex.android.util.AmountUtils;

import java.util.ArrayList;
import java.util.List;

public class PerfectRepayGroupsAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Owned by the adapter: setPlans copies elements in, so later changes to the caller's list do
     * not reach the rows until the next setPlans.
     */
    private List<PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean> planList = new ArrayList<>();

    public PerfectRepayGroupsAdapter(Context context) {
        super(context);
    }

    /**
     * A null argument is ignored and keeps the current plans; an empty list clears the view.
     */
    public void setPlans(List<PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean> planList) {
        if (null != planList) {
            this.planList.clear();
            this.planList.addAll(planList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return null == planList ? 0 : planList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean.DayPlanListBean> dayPlanList = this.planList.get(groupPosition).getDayPlanList();
        return null == dayPlanList ? 0 : dayPlanList.size();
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
        return R.layout.item_perfect_repayment_head;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_perfect_repayment;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean datas = planList.get(groupPosition);
        // A null plan day is shown as an empty string, so a recycled header does not keep an
        // earlier day.
        holder.setText(R.id.tv_plandate, datas.getPlanDay() == null ? "" : datas.getPlanDay());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {
        PerfectRepayInfoBean.DataBean.PackRepaymentPlanListBean.DayPlanListBean child = planList.get(groupPosition).getDayPlanList().get(childPosition);
        // A one-character index is zero-padded, so "3" shows as 第03期 while "12" shows as 第12期. An
        // empty index takes the else branch and shows 第期.
        if (!TextUtils.isEmpty(child.getDayPlanIndex()) && child.getDayPlanIndex().length() == 1) {
            holder.setText(R.id.txt_date_tim, String.format("第0%s期", child.getDayPlanIndex()));
        } else {
            holder.setText(R.id.txt_date_tim, String.format("第%s期", child.getDayPlanIndex()));
        }

        holder.setText(R.id.txt_amount, AmountUtils.format(child.getPlanAmount()));
        // An empty merchant type hides the view instead of showing blank text; a non-empty one
        // shows it again, since rows are recycled.
        if (TextUtils.isEmpty(child.getPlanMerType())) {
            holder.get(R.id.txt_merchanttype).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.txt_merchanttype, child.getPlanMerType());
            holder.get(R.id.txt_merchanttype).setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind and captures this bind's group and child
        // positions; if no listener is registered when the tap happens, the tap does nothing.
        holder.get(R.id.txt_merchanttype).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlanClick(groupPosition, childPosition);
                }
            }
        });

    }

    /**
     * Receives the positions captured when the tapped row was bound.
     */
    public interface OnPlanClickListener {
        void onPlanClick(int groupPosition, int childPosition);
    }

    private OnPlanClickListener listener;

    public void setListener(OnPlanClickListener listener) {
        this.listener = listener;
    }
}
