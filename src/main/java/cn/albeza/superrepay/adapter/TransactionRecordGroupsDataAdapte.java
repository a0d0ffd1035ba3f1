/*
 * Shows transaction records grouped by date. Each group header gives the date and the T1 and T0
 * takings, each shown only when non-zero. Each child row shows a pay-method icon, a settlement
 * label, the time, the amount and a shortened confirmation code. Child rows read the group head as
 * well as the child entity, because the settlement method in the label is stored once per group.
 * Data comes in through setEntities, which replaces, or addEntities, which appends; both ignore
 * null and refresh all rows.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.albeza.superrepay.bean.TransactionRecordChildEntity;
import cn.albeza.superrepay.bean.TransactionRecordGroupEntity;
import cn.albeza.superrepay.bean.TransactionRecordHead;
import cn.albeza.superrepay.common.DateUtils;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.ralmemex.android.util.AmountUtils;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordGroupsDataAdapte extends GroupedRecyclerViewAdapter {

    /**
     * Owned by the adapter and never reassigned; getEntityList returns this live list.
     */
    private List<TransactionRecordGroupEntity> entityList = new ArrayList<>();

    public TransactionRecordGroupsDataAdapte(Context context) {
        super(context);
    }

    public List<TransactionRecordGroupEntity> getEntityList() {
        return entityList;
    }

    public void addEntities(List<TransactionRecordGroupEntity> list){
        if (null != list)
        {
            entityList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setEntities(List<TransactionRecordGroupEntity> list){
        if (null != list)
        {
            entityList.clear();
            entityList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return null == entityList ? 0 : entityList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TransactionRecordChildEntity> child = entityList.get(groupPosition).getChildEntityList();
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
        return R.layout.item_transaction_record_head;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_transaction_record_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        TransactionRecordGroupEntity data = entityList.get(groupPosition);
        holder.setText(R.id.tv_date,data.getHead().getTrans_date());
        TextView mTvT1 = holder.get(R.id.tv_t1);
        TextView mTvT0 = holder.get(R.id.tv_t0);
        String mT1 = AmountUtils.format(data.getHead().getT1Money());
        String mT0 = AmountUtils.format(data.getHead().getT0Money());
        // Each takings line is shown only when its raw value is non-zero; for example, T1 of 0
        // with T0 of 50 hides the T1 line. Both branches set visibility because headers are
        // recycled.
        if (0 != data.getHead().getT1Money()) {
            mTvT1.setVisibility(View.VISIBLE);
        } else {
            mTvT1.setVisibility(View.GONE);
        }

        if (0 != data.getHead().getT0Money()) {
            mTvT0.setVisibility(View.VISIBLE);
        } else {
            mTvT0.setVisibility(View.GONE);
        }

        // Both texts are written on every bind, whether or not the line is visible, so a line
        // shown later never carries an older group's amount.
        holder.setText(R.id.tv_t1," T1收款￥" + mT1);
        holder.setText(R.id.tv_t0," T0收款￥" + mT0);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        TransactionRecordHead mHead = entityList.get(groupPosition).getHead();
        TransactionRecordChildEntity child = entityList.get(groupPosition).getChildEntityList().get(childPosition);
        String payMethod = child.getPay_method();
        // Pay method codes "1" to "4" each pick their own icon; any other value, including null,
        // falls back to the launcher icon.
        if (TextUtils.equals(payMethod,"2")) {
            holder.a(R.id.iv_head, R.drawable.list_alipay);
        } else if (TextUtils.equals(payMethod,"3")){
            holder.a(R.id.iv_head, R.drawable.list_wechat);
        } else if (TextUtils.equals(payMethod,"4")) {
            holder.a(R.id.iv_head, R.drawable.list_quick_paymeant);
        } else if (TextUtils.equals(payMethod,"1")) {
            holder.a(R.id.iv_head, R.drawable.list_nfc);
        } else {
            holder.a(R.id.iv_head, com.albeza.v2_pay_library.R.mipmap.ic_launcher_round);
        }

        // The settlement method comes from the group head, so every child in a group shares it.
        // For example, method "1" with settle status text S gives the label "T1-S".
        String mSettlementMethod = mHead.getSettlement_method();
        holder.setText(R.id.tv_item_record_name,String.format("T%s-%s",mSettlementMethod,child.getSettle_status_n()));
        holder.setText(R.id.tv_item_record_time, DateUtils.formatDate(DateUtils.parseDate(child.getTrans_time(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_item_record_amount,"￥" + AmountUtils.format(child.getTrans_amount()));
        String confirmationCode;
        // String.valueOf turns a null code into the text "null", so comparing against "null"
        // catches a missing code and shows 无 instead.
        if (TextUtils.isEmpty(String.valueOf(child.getGather_code())) || TextUtils.equals(String.valueOf(child.getGather_code()), "null")) {
            confirmationCode = "无";
        } else {
            confirmationCode = String.valueOf(child.getGather_code());
        }
        // Codes longer than six characters are cut to their first six plus an ellipsis, so
        // "12345678" shows as "123456...". The one-character 无 passes through unchanged.
        if (!TextUtils.isEmpty(confirmationCode) && confirmationCode.length() > 6){
            confirmationCode = confirmationCode.substring(0,6)+"...";
        }

        holder.setText(R.id.tv_confirmation_code,"确认码:" + confirmationCode);
    }
}
