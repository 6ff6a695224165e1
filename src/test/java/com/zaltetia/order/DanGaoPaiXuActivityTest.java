/*
 * Tests the delivery-ordering screen, where orders are appended to a sequence, inserted at a
 * chosen position or deleted from it. rows renders each adapter item as order:rows:sortNum so a
 * whole list can be compared as one string. load clicks a tab and waits until the adapter is
 * replaced and holds the expected count. A single test follows one sequence through two appends,
 * an insert with its empty-input check, a delete, and an empty tab.
 */
package com.zaltetia.order;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.bean.DanGaoorder;
import com.zaltetia.tools.MyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Building the delivery sequence by appending, inserting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class DanGaoPaiXuActivityTest {
    @Rule
    public final Service service = new Service();

    private static View row(ListView list, int position) {
        // A fresh row is built on each call, and clicking its buttons fires the listeners the
        // adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    /** "order:row:sortNum" for every row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DanGaoorder order = (DanGaoorder) list.getAdapter().getItem(i);
            rows.add(order.getOrderId() + ":" + order.getRows() + ":" + order.getSortNum());
        }
        return rows;
    }

    private static void load(DanGaoPaiXuActivity screen, int button, ListView list, int count) {
        // Waiting for a different adapter instance keeps the test from passing on the old list
        // when it already has the target count, as at the reload expecting 2 rows while 2 are
        // shown.
        Object before = list.getAdapter();
        screen.findViewById(button).performClick();
        Waits.until(() -> list.getAdapter() != before && list.getAdapter().getCount() == count);
    }

    @Test
    public void appendsInsertsAndDeletes() throws Exception {
        Service.login("zhangsan", "123456");
        DanGaoPaiXuActivity screen = Robolectric.setupActivity(DanGaoPaiXuActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        // Ten unsequenced orders load first, and the first row's button offers sort number 1.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("排序:1", ((TextView) row(list, 0).findViewById(R.id.paixu)).getText().toString());

        // Appending the first row removes it from this list: 10 rows become 9, then 8.
        row(list, 0).findViewById(R.id.paixu).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 9);
        row(list, 0).findViewById(R.id.paixu).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 8);
        // The new first row, D0002, has an empty rows field and sortNum 3 before it is sequenced.
        assertEquals("D0002::3", rows(list).get(0));

        row(list, 0).findViewById(R.id.charu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.queding).performClick();
        // Confirming with an empty number only toasts; nothing is inserted.
        assertEquals("请填写排序号", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getWindow().findViewById(R.id.shuru)).setText("1");
        dialog.getWindow().findViewById(R.id.queding).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 7);

        // The sequenced tab shows D0002, inserted at 1, ahead of the two appended orders.
        load(screen, R.id.rb_all, list, 3);
        assertEquals("[D0002:1:1, D0008:2:2, D0001:3:3]", rows(list).toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.shanchu).getVisibility());
        // Deleting the second row closes the gap: D0001 moves from row 3 to row 2, and the reload
        // shows its sortNum follows.
        row(list, 1).findViewById(R.id.shanchu).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("D0002:1", rows(list).get(0).substring(0, 7));
        assertEquals("D0001:2", rows(list).get(1).substring(0, 7));
        load(screen, R.id.rb_all, list, 2);
        assertEquals("[D0002:1:1, D0001:2:2]", rows(list).toString());

        // The refusal tab has no orders, so the app's MyDialog shows the empty-order message.
        screen.findViewById(R.id.rb_refusal).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        assertEquals("订单为空！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message))
                .getText().toString());
        Waits.replyAfterClosingOpensNoDialog(screen, screen.findViewById(R.id.rb_refusal)::performClick);
    }
}
