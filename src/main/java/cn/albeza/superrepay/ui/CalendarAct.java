/*
 * Shows a bottom-anchored date-range picker that lists today through the end date from
 * DateUtils.getDateAfterThirtyDays, grouped by month into up to three grids, and returns the
 * chosen range to the caller. initView reads the repayment day and minimum plan length from the
 * bundle, then loadCalendar builds dayMap and one CalendarDayAdapter per month it can place. Taps
 * on any grid go to selectDay, which uses the shared isStart, startDate and endDate fields to
 * treat taps as start, end or restart. It validates each end choice and then pushes the selection
 * or range to every existing adapter. Confirm hands startDate and endDate back with result code
 * 1001.
 */
package cn.albeza.superrepay.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.albeza.superrepay.adapter.CalendarDayAdapter;
import cn.albeza.superrepay.bean.DayInfo;
import cn.albeza.superrepay.common.DateUtils;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.view.ScrollGridView;

import com.ralmemex.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarAct extends BaseActivity {
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_month_01)
    TextView tvMonth01;
    @BindView(R.id.gv_month_01)
    ScrollGridView gvMonth01;
    @BindView(R.id.ll_01)
    LinearLayout ll01;
    @BindView(R.id.tv_month_02)
    TextView tvMonth02;
    @BindView(R.id.gv_month_02)
    ScrollGridView gvMonth02;
    @BindView(R.id.ll_02)
    LinearLayout ll02;
    @BindView(R.id.tv_month_03)
    TextView tvMonth03;
    @BindView(R.id.gv_month_03)
    ScrollGridView gvMonth03;
    @BindView(R.id.ll_03)
    LinearLayout ll03;
    /**
     * adapter02 and adapter03 stay null when the date window does not reach a second or third
     * month, so every cross-grid update checks them for null first.
     */
    private CalendarDayAdapter adapter01, adapter02, adapter03;
    /**
     * These tags only tell selectDay which grid was tapped, so it can pick that grid's adapter and
     * update the other two.
     */
    private final int typeFirst = 1;
    private final int typeSecond = 2;
    private final int typeThird = 3;
    /**
     * Minimum plan length in days, counted inclusively. With the default 0 none of the length
     * checks can reject a range.
     */
    private int minDays = 0;
    /**
     * True only until the first tap. After that, whether a tap sets the start or the end depends
     * on whether endDate is empty.
     */
    private boolean isStart = true;
    private String startDate, endDate;
    /**
     * Groups day cells by a "year-month" key whose month is not zero-padded, so March gives a key
     * ending in "-3". The LinkedHashMap keeps months in the order their first day appears in the
     * date list, which fixes the order loadCalendar assigns grids in.
     */
    private Map<String, List<DayInfo>> dayMap = new LinkedHashMap<>();
    private String repaymentDay;

    /**
     * Besides naming the layout, this stretches the window to full width and content height and
     * pins it to the bottom edge, so the activity appears as a bottom panel.
     */
    @Override
    public int getLayoutId() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        return R.layout.activity_calendar;
    }

    /**
     * If bundle is null, repaymentDay stays null and minDays stays 0 before the calendar is built.
     */
    @Override
    public void initView() {
        if (null != bundle) {
            repaymentDay = bundle.getString("repayment_day ", DateUtils.formatToday());
            minDays = bundle.getInt("min_day ", 0);
        }
        loadCalendar();
    }

    /**
     * The three listeners are the same except for the grid tag passed to selectDay.
     */
    @Override
    public void initListener() {
        gvMonth01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DayInfo dayInfo = (DayInfo) parent.getAdapter().getItem(position);
                selectDay(dayInfo, typeFirst, position);
            }
        });
        gvMonth02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DayInfo dayInfo = (DayInfo) parent.getAdapter().getItem(position);
                selectDay(dayInfo, typeSecond, position);
            }
        });
        gvMonth03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DayInfo dayInfo = (DayInfo) parent.getAdapter().getItem(position);
                selectDay(dayInfo, typeThird, position);
            }
        });
    }

    /**
     * Handles one tap. Cells with status 0 are ignored, which covers the padding cells and any day
     * outside the selectable window. The first tap sets the start. A tap made when both ends are
     * already set starts a new range from the tapped day. Any other tap is checked as the end date
     * and, if it passes, drawn as a range in all grids.
     */
    private void selectDay(DayInfo dayInfo, int type, int position) {
        if (dayInfo.getStatus() == 0) {
            return;
        }
        // Falls back to adapter01 if the type matches none of the three tags.
        CalendarDayAdapter adapter = adapter01;
        if (type == typeFirst) {
            adapter = adapter01;
        } else if (type == typeSecond) {
            adapter = adapter02;
        } else if (type == typeThird) {
            adapter = adapter03;
        }
        try {
            if (isStart) {
                isStart = false;
                startDate = dayInfo.getRelevance_Month();
                adapter.setSelectedIndex(position);
                tvDate.setText(String.format("%s ~ %s", startDate, "结束时间"));
            } else {
                // Both ends being set means a range was already completed. This tap becomes the
                // new start, and the selection marks in the other two grids are cleared with index
                // -1.
                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    startDate = dayInfo.getRelevance_Month();
                    adapter.setSelectedIndex(position);
                    if (type == typeFirst) {
                        if (adapter02 != null) {
                            adapter02.setSelectedIndex(-1);
                        }
                        if (adapter03 != null) {
                            adapter03.setSelectedIndex(-1);
                        }
                    } else if (type == typeSecond) {
                        if (adapter01 != null) {
                            adapter01.setSelectedIndex(-1);
                        }
                        if (adapter03 != null) {
                            adapter03.setSelectedIndex(-1);
                        }
                    } else if (type == typeThird) {
                        if (adapter01 != null) {
                            adapter01.setSelectedIndex(-1);
                        }
                        if (adapter02 != null) {
                            adapter02.setSelectedIndex(-1);
                        }
                    }
                    tvDate.setText(String.format("%s ~ %s", startDate, "结束时间"));
                    endDate = "";
                } else {
                    endDate = dayInfo.getRelevance_Month();
                    // days is the distance from the chosen start to two days before the repayment
                    // day, which is the last day loadCalendar marks as selectable.
                    Date chosenEnd = DateUtils.dateFormat.parse(endDate);
                    Date chosenStart = DateUtils.dateFormat.parse(startDate);
                    Date payDate = DateUtils.dateFormat.parse(DateUtils.getTwoDaysBefore(repaymentDay));
                    int days = DateUtils.daysBetween(chosenStart, payDate);
                    // If even that distance cannot hold minDays, the start cannot be used. Both
                    // dates are set to the non-empty "-1" so the recursive call takes the restart
                    // branch and the tapped day becomes the new start. For example, with minDays 5
                    // and the cutoff 3 days after the start, days + 1 = 4 < 5. The restart branch
                    // never recurses again, so this does not loop.
                    if ((days + 1) < minDays && minDays != 1) {
                        startDate = "-1";
                        endDate = "-1";
                        selectDay(dayInfo, type, position);
                        return;
                    }
                    // endDate is cleared but startDate is kept, so the next tap is tried as the
                    // end again.
                    if (chosenEnd.getTime() < chosenStart.getTime()) {
                        showToast("结束日期必须大于开始日期");
                        endDate = "";
                        return;
                    }
                    // planDays + 1 counts both ends. A start of today needs strictly more than
                    // minDays, while any other start needs at least minDays. With minDays 3 and an
                    // end two days after the start, the sum is 3: rejected when the start is
                    // today, accepted otherwise.
                    int planDays = DateUtils.daysBetween(chosenStart, chosenEnd);
                    String today = DateUtils.formatToday();
                    if (startDate.equals(today)) {
                        if ((planDays + 1) <= minDays) {
                            showToast(String.format("选中计划时间小于最小时间%s天", minDays));
                            endDate = "";
                            return;
                        }
                    } else {
                        if ((planDays + 1) < minDays) {
                            showToast(String.format("选中计划时间小于最小时间%s天", minDays));
                            endDate = "";
                            return;
                        }
                    }
                    // The same range goes to every grid, so a range that spans months is drawn in
                    // each of them.
                    tvDate.setText(String.format("%s ~ %s", startDate, endDate));
                    adapter.setRange(startDate, endDate);
                    if (type == typeFirst) {
                        if (adapter02 != null) {
                            adapter02.setRange(startDate, endDate);
                        }
                        if (adapter03 != null) {
                            adapter03.setRange(startDate, endDate);
                        }
                    } else if (type == typeSecond) {
                        if (adapter01 != null) {
                            adapter01.setRange(startDate, endDate);
                        }
                        if (adapter03 != null) {
                            adapter03.setRange(startDate, endDate);
                        }
                    } else if (type == typeThird) {
                        if (adapter01 != null) {
                            adapter01.setRange(startDate, endDate);
                        }
                        if (adapter02 != null) {
                            adapter02.setRange(startDate, endDate);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the month grids. Each date from today to the window end becomes a DayInfo that is
     * selectable (status 1) only if it lies between today and two days before the repayment day.
     * Each month's list is then padded and bound to the grid matching its offset from the current
     * month.
     */
    private void loadCalendar() {
        try {
            // Clearing the map lets a second call rebuild the grids without duplicating days.
            dayMap.clear();//清空缓存
            List<String> dateList = new ArrayList<>();
            String startDate = DateUtils.formatToday();
            String endDate = DateUtils.getDateAfterThirtyDays();
            List<Date> dateBetweens = DateUtils.getDatesBetween(DateUtils.dateFormat.parse(startDate),
                    DateUtils.dateFormat.parse(endDate));
            // The order produced by getDatesBetween is reversed here, and that reversed order
            // becomes the order of days and months in dayMap.
            Collections.reverse(dateBetweens);
            if (!dateBetweens.isEmpty()) {
                for (Date betweenDate : dateBetweens) {
                    dateList.add(DateUtils.dateFormat.format(betweenDate));
                }
            }
            if (!dateList.isEmpty()) {
                for (int i = 0; i < dateList.size(); i++) {
                    String date = dateList.get(i);
                    // The split and parse rely on DateUtils.dateFormat producing year-month-day
                    // separated by hyphens.
                    String[] dateParts = date.split("-");
                    int year = Integer.parseInt(dateParts[0]);
                    int month = Integer.parseInt(dateParts[1]);
                    int day = Integer.parseInt(dateParts[2]);

                    String yearMonth = String.format("%s-%s", year, month);
                    int daysStatus = 0;
                    if (DateUtils.isDateInRange(date, startDate, DateUtils.getTwoDaysBefore(repaymentDay))) {
                        daysStatus = 1;
                    }
                    if (dayMap.containsKey(yearMonth)) {
                        dayMap.get(yearMonth).add(new DayInfo(String.valueOf(day), daysStatus, date));
                    } else {
                        List<DayInfo> dayInfoList = new ArrayList<>();
                        dayInfoList.add(new DayInfo(String.valueOf(day), daysStatus, date));
                        dayMap.put(yearMonth, dayInfoList);
                    }
                }

                for (Map.Entry<String, List<DayInfo>> entry : dayMap.entrySet()) {
                    String yearMonthStr = entry.getKey();
                    List<DayInfo> dayList = entry.getValue();

                    String[] ym = yearMonthStr.split("-");
                    int year = Integer.parseInt(ym[0]);
                    int month = Integer.parseInt(ym[1]);
                    // The first day is read before any padding is added, so it is a real day
                    // number. It is also used below to decide whether to show the first month's
                    // title.
                    int day = Integer.parseInt(dayList.get(0).getDay());
                    String firstShownDay = year + "-" + month + "-" + day;
                    Date firstShownDate = DateUtils.dateFormat.parse(firstShownDay);
                    int dayIndex = DateUtils.getWeekdayIndex(firstShownDate);//获取日期为星期几
                    // Each blank DayInfo is inserted at the front, one per weekday index, so the
                    // first real day falls under the right weekday column. An index of 3 gives
                    // three blanks.
                    for (int i = 0; i < dayIndex; i++) {
                        dayList.add(0, new DayInfo());
                    }

                    String[] curYearMonthDay = startDate.split("-");
                    int curYear = Integer.parseInt(curYearMonthDay[0]);
                    int curMonth = Integer.parseInt(curYearMonthDay[1]);
                    // Months of the current year are placed by how many months they are ahead of
                    // now: 0 goes to grid 1, 1 to grid 2 and 2 to grid 3. Grids 2 and 3 are only
                    // made visible when filled.
                    if (year == curYear) {
                        if (month == curMonth) {
                            // The first month's title is shown only when its first listed day is
                            // the 1st. Otherwise the title is hidden.
                            if (day == 1) {
                                tvMonth01.setText(String.format("%s月", month));
                            } else {
                                tvMonth01.setVisibility(View.GONE);
                            }
                            adapter01 = new CalendarDayAdapter(this);
                            adapter01.replaceItems(dayList);
                            gvMonth01.setAdapter(adapter01);
                        } else {
                            if (Math.abs(month - curMonth) == 1) {
                                ll02.setVisibility(View.VISIBLE);
                                tvMonth02.setText(String.format("%s月", month));
                                adapter02 = new CalendarDayAdapter(this);
                                adapter02.replaceItems(dayList);
                                gvMonth02.setAdapter(adapter02);
                            } else if (Math.abs(month - curMonth) == 2) {
                                ll03.setVisibility(View.VISIBLE);
                                tvMonth03.setText(String.format("%s月", month));
                                adapter03 = new CalendarDayAdapter(this);
                                adapter03.replaceItems(dayList);
                                gvMonth03.setAdapter(adapter03);
                            }
                        }
                    } else {
                        // In another year only a difference of 11 is placed. For example, January
                        // after a December start gives |1 - 12| = 11 and goes to the second grid.
                        if (Math.abs(month - curMonth) == 11) {
                            ll02.setVisibility(View.VISIBLE);
                            tvMonth02.setText(String.format("%s月", month));
                            adapter02 = new CalendarDayAdapter(this);
                            adapter02.replaceItems(dayList);
                            gvMonth02.setAdapter(adapter02);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel closes without setting a result. Confirm needs both dates to be non-empty and then
     * returns them under the keys "startDate" and "endDate".
     */
    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                if (TextUtils.isEmpty(startDate)) {
                    showToast("请选择开始日期");
                    return;
                }
                if (TextUtils.isEmpty(endDate)) {
                    showToast("请选择结束日期");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                setResult(1001, intent);
                finish();
                break;
        }
    }
}
