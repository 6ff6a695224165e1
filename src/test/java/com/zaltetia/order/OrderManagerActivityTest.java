/*
 * Drives the station manager's order screen through one allocation and then checks the result from
 * the deliverer's side. The screen opens with the logged-in user's info as its person extra, shows
 * the station name and fills its list asynchronously, so each later check waits for a row count
 * instead of asserting at once. An allocate press with no deliverer chosen must only toast a
 * prompt, both on a row bound early and on a fully bound one. Choosing a deliverer and pressing
 * again removes the order, and the same order id must then appear in that deliverer's in-delivery
 * tab.
 */
package com.zaltetia.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.adapter.OrderManagerAdapter;
import com.zaltetia.bean.Order;
import com.zaltetia.tools.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The station manager gives the station's unallocated orders to its deliverers. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerActivityTest {
    @Rule
    public final Service service = new Service();

    @Test
    public void allocatesAnOrderWhichThenListsForThatDeliverer() throws Exception {
        Service.login("wangzz", "123456");
        // The user info stored by the login above goes to the screen as the person extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagerActivity.class)
                .putExtra("person", Utils.readUserInfo(RuntimeEnvironment.getApplication()));
        OrderManagerActivity screen = Robolectric.buildActivity(OrderManagerActivity.class, intent).setup().get();
        assertEquals("城东站", ((TextView) screen.findViewById(R.id.tv_stations)).getText().toString());
        ListView list = screen.findViewById(R.id.lv_all_order_list);
        Waits.until(() -> list.getCount() == 3);
        // a row bound before the deliverers have come
        OrderManagerAdapter early = new OrderManagerAdapter(Arrays.asList((Order) list.getAdapter().getItem(0)),
                screen, new Handler(Looper.getMainLooper()), new ProgressDialog(screen));
        // The early adapter holds only the first listed order, so this row is position 0 of a
        // one-item list.
        early.getView(0, null, list).findViewById(R.id.btn_distribution).performClick();
        assertEquals("请选择配送人员", ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(2);
        // Spinner position 2 narrows the three unallocated orders down to one.
        Waits.until(() -> list.getCount() == 1);
        View[] bound = new View[1];
        // Each getView call binds a fresh row, so this polls until a row comes back whose
        // deliverer spinner has an adapter, meaning the deliverer names have loaded.
        Waits.until(() -> ((Spinner) (bound[0] = list.getAdapter().getView(0, null, list))
                .findViewById(R.id.spin_deliveryPerson)).getAdapter() != null);
        View row = bound[0];
        assertEquals("D0020", ((TextView) row.findViewById(R.id.tv_order_id)).getText().toString());
        Spinner people = row.findViewById(R.id.spin_deliveryPerson);
        String[] names = new String[people.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) people.getAdapter().getItem(i);
        }
        // Position 0 is the placeholder, so no deliverer is chosen until the selection moves past
        // it.
        assertEquals(Arrays.asList("--请选择--", "张三", "李四", "王站长"), Arrays.asList(names));
        row.findViewById(R.id.btn_distribution).performClick();
        assertEquals("请选择配送人员", ShadowToast.getTextOfLatestToast());

        // Index 2 of the names above is 李四, the user logged in below, so the order allocated here
        // must show in that user's list.
        people.setSelection(2);
        row.findViewById(R.id.btn_distribution).performClick();
        // An allocated order leaves the unallocated list, taking the count from 1 to 0.
        Waits.until(() -> list.getCount() == 0);

        Service.login("lisi", "123456");
        assertTrue(OrderLists.listed("今日", R.id.rb_no_sign, "noSignOrderFragment").contains("D0020"));
    }
}
