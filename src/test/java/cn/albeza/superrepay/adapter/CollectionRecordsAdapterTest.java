/*
 * Binds TransactionRecordGroupsDataAdapte rows through the adapter's own view-holder methods,
 * without a RecyclerView, and reads their texts. One group with two children gives three
 * positions: the head at 0 and the children at 1 and 2. bind creates a holder for the view type of
 * a position and binds it, and text reads a TextView inside it.
 */
package cn.albeza.superrepay.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.albeza.superrepay.bean.TransactionRecordChildEntity;
import cn.albeza.superrepay.bean.TransactionRecordGroupEntity;
import cn.albeza.superrepay.bean.TransactionRecordHead;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 10: the collection-record rows (TransactionRecordGroupsDataAdapte, hosted by no screen) render from their beans. */
@RunWith(RobolectricTestRunner.class)
public class CollectionRecordsAdapterTest {

    private static BaseViewHolder bind(TransactionRecordGroupsDataAdapte adapter, int position) {
        // The holder is made for the type at this position, so a head and a child get their own
        // layouts; a throwaway FrameLayout serves as parent.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(BaseViewHolder holder, int id) {
        return ((TextView) holder.get(id)).getText().toString();
    }

    @Test
    public void dayTotalsHideZeroAndRowsShowSettlementTimeAndShortCode() {
        TransactionRecordGroupsDataAdapte adapter = new TransactionRecordGroupsDataAdapte(RuntimeEnvironment.getApplication());
        adapter.setEntities(Arrays.asList(new TransactionRecordGroupEntity(new TransactionRecordHead("2024-05-01", 1200.5, 0, "1"),
                Arrays.asList(new TransactionRecordChildEntity("4", "成功", "2024-05-01 10:30:00", "1200.5", "G12345678"),
                        new TransactionRecordChildEntity("1", "处理中", "2024-05-01 11:00:00", "0", null)))));
        assertEquals(3, adapter.getItemCount());

        BaseViewHolder head = bind(adapter, 0);
        assertEquals("2024-05-01", text(head, R.id.tv_date));
        // The head's T1 amount of 1200.5 shows with two decimals as 1200.50, while its zero T0
        // amount leaves the T0 view hidden.
        assertEquals(" T1收款￥1200.50", text(head, R.id.tv_t1));
        assertEquals(View.VISIBLE, head.get(R.id.tv_t1).getVisibility());
        assertEquals(View.GONE, head.get(R.id.tv_t0).getVisibility());

        BaseViewHolder quick = bind(adapter, 1);
        assertEquals("T1-成功", text(quick, R.id.tv_item_record_name));
        // The time drops its seconds, so 10:30:00 shows as 10:30.
        assertEquals("2024-05-01 10:30", text(quick, R.id.tv_item_record_time));
        assertEquals("￥1200.50", text(quick, R.id.tv_item_record_amount));
        // The nine-character code keeps only its first six characters followed by an ellipsis, and
        // the null code of the next child shows 无.
        assertEquals("确认码:G12345...", text(quick, R.id.tv_confirmation_code));
        assertEquals("确认码:无", text(bind(adapter, 2), R.id.tv_confirmation_code));
    }
}
