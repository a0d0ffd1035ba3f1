/*
 * Binds rows of two grouped adapters through their view-holder methods and reads the texts and
 * visibility they set. The arrival test feeds two day groups, one with two children and one empty,
 * to check positions, amount formatting and type labels. The plan test binds one holder twice to
 * different entries, as a RecyclerView does when it reuses a row. It checks that a view hidden for
 * the first entry comes back for the second.
 */
package cn.albeza.superrepay.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.albeza.superrepay.bean.ArrivalRecordChildEntity;
import cn.albeza.superrepay.bean.ArrivalRecordGroupEntity;
import cn.albeza.superrepay.bean.ArrivalRecordHead;
import cn.albeza.superrepay.bean.PerfectRepayInfoBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersTest {

    /**
     * Creates a holder of the type at this position and binds it, as a RecyclerView would on first
     * display.
     */
    private static BaseViewHolder bind(ArrivalRecordGroupsDataAdapte adapter, int position) {
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void arrivalsGroupUnderTheirDayWithReadableTimes() {
        ArrivalRecordGroupsDataAdapte adapter = new ArrivalRecordGroupsDataAdapte(RuntimeEnvironment.getApplication());
        adapter.setEntities(Arrays.asList(
                new ArrivalRecordGroupEntity(new ArrivalRecordHead("2024-05-01", "300"), Arrays.asList(
                        new ArrivalRecordChildEntity("1", "2024-05-01 10:30", "100"),
                        new ArrivalRecordChildEntity("9", "2024-05-01 18:05", "200"))),
                new ArrivalRecordGroupEntity(new ArrivalRecordHead("2024-04-30", "0"), Collections.emptyList())));
        // Heads and children both count: 1 + 2 for the first day and 1 + 0 for the empty one gives
        // 4, putting the second head at position 3.
        assertEquals(4, adapter.getItemCount());

        // The head total of 300 is shown with two decimals.
        assertEquals(" 到账总额￥300.00", ((TextView) bind(adapter, 0).get(R.id.tv_arrival_amount)).getText().toString());
        BaseViewHolder t0 = bind(adapter, 1);
        assertEquals("T0到账", ((TextView) t0.get(R.id.tv_item_arrival_name)).getText().toString());
        assertEquals("2024-05-01 10:30", ((TextView) t0.get(R.id.tv_item_arrival_time)).getText().toString());
        // The child of type 9 at position 2 gets a different label from the type 1 child at
        // position 1.
        assertEquals("手工提现", ((TextView) bind(adapter, 2).get(R.id.tv_item_arrival_name)).getText().toString());
        assertEquals("2024-04-30", ((TextView) bind(adapter, 3).get(R.id.tv_date)).getText().toString());
    }

    @Test
    public void aRecycledPlanRowShowsTheMerchantTypeOfItsNewEntry() {
        PerfectRepayGroupsAdapter adapter = new PerfectRepayGroupsAdapter(RuntimeEnvironment.getApplication());
        // One day with two entries; positions 1 and 2 are taken as the entries, the first with an
        // empty merchant type and the second with one.
        adapter.setPlans(new Gson().fromJson("{packRepaymentPlanList:[{planDay:'2024-05-01',dayPlanList:["
                + "{dayPlanIndex:'1',planMerType:'',planAmount:'100'},{dayPlanIndex:'2',planMerType:'餐饮',planAmount:'100'}]}]}",
                PerfectRepayInfoBean.DataBean.class).getPackRepaymentPlanList());
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.get(R.id.txt_merchanttype).getVisibility());
        // The same holder is rebound to entry 2, after the first bind left the view GONE, so the
        // view must be made visible again.
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.get(R.id.txt_merchanttype).getVisibility());
        assertEquals("餐饮", ((TextView) row.get(R.id.txt_merchanttype)).getText().toString());
    }
}
