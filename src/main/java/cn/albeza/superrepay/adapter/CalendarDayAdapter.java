/*
 * Renders the day cells of a calendar grid. It highlights either one tapped cell or every day
 * whose month falls in a chosen start–end range. The two modes exclude each other: setRange clears
 * the single index, and setSelectedIndex clears both range bounds. Each setter then calls
 * notifyDataSetChanged so convert repaints every cell. Days with status 0 are never highlighted.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.albeza.superrepay.bean.DayInfo;
import cn.albeza.superrepay.common.DateUtils;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class CalendarDayAdapter extends BaseListAdapter<DayInfo> {

    private String   selectedStartMonth;   //所选时间段的开始月份
    private String   selectedEndMonth;    //所选时间段的结束月份
    /**
     * -1 matches no position, so no single cell is highlighted until setSelectedIndex is called.
     */
    private int         selectedIndex = -1;

    public CalendarDayAdapter(Context context) {
        super(context);
    }

    public void setRange(String selectedStartMonth, String selectedEndMonth) {
        this.selectedStartMonth = selectedStartMonth;
        this.selectedEndMonth = selectedEndMonth;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.selectedStartMonth = null;
        this.selectedEndMonth = null;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_calendar;
    }

    @Override
    public void convert(ViewHolder holder, DayInfo item, int position) {
        int status = item.getStatus();
        boolean isDateInRange = false;
        // The range check runs only when both bounds are non-empty. With either bound null, as
        // after setSelectedIndex, isDateInRange stays false and only selectedIndex can highlight.
        if (!TextUtils.isEmpty(selectedStartMonth) && !TextUtils.isEmpty(selectedEndMonth)) {
            isDateInRange = DateUtils.isDateInRange(item.getRelevance_Month(), selectedStartMonth, selectedEndMonth);
        }
        // A highlighted cell gets the red background and white text. For example, with range
        // bounds A and B, a day whose month is A gets the red cell plus a dot, while a day in a
        // month between them gets the red cell without one.
        if((selectedIndex == position || isDateInRange)&& status != 0) {
            // Only range mode marks the start and end months with a dot under the number. Inner
            // days, and a single selection, have the dot cleared because cell views are reused.
            if (!TextUtils.isEmpty(selectedStartMonth) && !TextUtils.isEmpty(selectedEndMonth)) {
                TextView tvDay = holder.getView(R.id.tv_day);
                if(selectedStartMonth.equals(item.getRelevance_Month()) || selectedEndMonth.equals(item.getRelevance_Month())){
                    showPointMarker(tvDay);
                }else{
                    tvDay.setCompoundDrawables(null, null, null, null);
                }
            } else {
                ((TextView) holder.getView(R.id.tv_day)).setCompoundDrawables(null, null, null, null);
            }
            holder.getView(R.id.tv_day).setBackgroundResource(R.drawable.red_bg_shape);
            holder.setTextAndColor(R.id.tv_day, item.getDay(), R.color.white);
        }else{
            // Cells that are not highlighted are reset to a white background with no dot, because
            // a reused view may still carry an earlier highlight. Status 0 days use
            // gray_text_color_3 and other days use gray_text_color_6.
            TextView tvDay = holder.getView(R.id.tv_day);
            tvDay.setBackgroundColor(Color.WHITE);
            if(status == 0){
                holder.setTextAndColor(R.id.tv_day, item.getDay(), R.color.gray_text_color_3);
            }else{
                holder.setTextAndColor(R.id.tv_day, item.getDay(), R.color.gray_text_color_6);
            }
            tvDay.setCompoundDrawables(null, null, null, null);
        }
    }

    private void showPointMarker(TextView textView){
        Drawable drawable = context.getResources().getDrawable(R.drawable.point);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the dot has zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, null, drawable); //设置底部图标
        textView.setCompoundDrawablePadding(0);//设置间距紧凑点
    }
}
