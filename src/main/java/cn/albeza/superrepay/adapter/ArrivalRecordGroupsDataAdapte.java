/*
 * Feeds a grouped RecyclerView with arrival records. Each group entity gives a header row with its
 * date and a formatted total, then one child row per entry in its child list, and groups have no
 * footer. Callers fill the shared entityList with setEntities, which replaces the contents, or
 * addEntities, which appends, and either call refreshes the whole list. The grouped base adapter
 * then asks for counts, layouts and bindings by group and child position.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;

import cn.albeza.superrepay.bean.ArrivalRecordChildEntity;
import cn.albeza.superrepay.bean.ArrivalRecordGroupEntity;
import cn.albeza.superrepay.common.DateUtils;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.ralmemex.android.util.AmountUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrivalRecordGroupsDataAdapte extends GroupedRecyclerViewAdapter {

    /**
     * Created empty and only changed in place, so the reference is never null and getEntityList
     * gives callers the same live list the rows are drawn from.
     */
    private List<ArrivalRecordGroupEntity> entityList = new ArrayList<>();

    public ArrivalRecordGroupsDataAdapte(Context context) {
        super(context);
    }

    public List<ArrivalRecordGroupEntity> getEntityList() {
        return entityList;
    }

    /**
     * Adds to the existing groups, for example a further page of dates; a null list is ignored and
     * causes no refresh.
     */
    public void addEntities(List<ArrivalRecordGroupEntity> list){
        if (null != list)
        {
            entityList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears before copying, so an empty list empties the view, while null leaves the current data
     * and view untouched.
     */
    public void setEntities(List<ArrivalRecordGroupEntity> list){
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
        // A group whose child list is null counts as having zero children, so only its header row
        // is shown.
        List<ArrivalRecordChildEntity> child = entityList.get(groupPosition).getChildEntityList();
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
        return R.layout.item_arrival_record_head;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_arrival_record_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ArrivalRecordGroupEntity data = entityList.get(groupPosition);
        holder.setText(R.id.tv_date,data.getHead().getDate());
        // The label, the currency sign and the formatted amount are joined into one string; the
        // leading space is part of the shown text.
        holder.setText(R.id.tv_arrival_amount," 到账总额￥" + AmountUtils.format(data.getHead().getTv_arrival_amount()));
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ArrivalRecordChildEntity child = entityList.get(groupPosition).getChildEntityList().get(childPosition);
        String settleType = child.getSettle_type();
        // Settle type "1" picks the T0 icon and label, and "3" or "4" the T1 ones. Any other value
        // falls to the manual-withdrawal branch; TextUtils.equals is null-safe, so a null type
        // lands there too, as does "2".
        if (TextUtils.equals(settleType,"1")) {
            holder.a(R.id.iv_head, R.drawable.list_t0);
            holder.setText(R.id.tv_item_arrival_name,"T0到账");
        } else if (TextUtils.equals(settleType,"3") || TextUtils.equals(settleType,"4")) {
            holder.a(R.id.iv_head, R.drawable.list_t1);
            holder.setText(R.id.tv_item_arrival_name,"T1到账");
        } else {
            holder.a(R.id.iv_head, R.drawable.tx_big_img);
            holder.setText(R.id.tv_item_arrival_name,"手工提现");
        }
        // Parses the creation time with the minute-precision pattern and formats it back with the
        // same pattern, so the row shows the time in that one shape whatever extra detail the raw
        // string carries.
        holder.setText(R.id.tv_item_arrival_time, DateUtils.formatDate(DateUtils.parseDate(child.getCreate_time(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_item_arrival_amount,"￥" + AmountUtils.format(child.getOut_amount()));
    }
}
