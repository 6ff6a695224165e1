/*
 * Checks the order detail screen reached from the order list, and CakeAdapter on its own. detail
 * opens today's orders, selects a tab, clicks a row and builds OrderInfoActivity from the intent
 * the list started, so the screen gets the same extras a real tap passes. The first test reads the
 * header, checks that the message, call, sign and refusal buttons start the expected intents, and
 * that a signed order hides the button bar. The second builds four Cake objects covering cake or
 * accessory types and the "0", "null" and empty placeholders, then checks each row's labels and
 * visibility.
 */
package com.zaltetia.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.adapter.CakeAdapter;
import com.zaltetia.bean.Cake;
import com.zaltetia.sign.RefusalActivity;
import com.zaltetia.sign.SignInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The order detail, and CakeAdapter's rules. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {
    @Rule
    public final Service service = new Service();

    private static OrderInfoActivity detail(int tabRadio, String tag, int row) {
        com.zaltetia.main.MainActivity screen = OrderLists.open("今日");
        screen.findViewById(tabRadio).performClick();
        ListView list = OrderLists.tab(screen, tag);
        // Only the row position picks the order; no row view is passed.
        list.performItemClick(null, row, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheOrderAndStartsEachAction() throws Exception {
        Service.login("zhangsan", "123456");
        // Row 2 of the unsigned tab is D0003.
        OrderInfoActivity info = detail(R.id.rb_no_sign, "noSignOrderFragment", 2);
        View root = info.getWindow().getDecorView();
        assertEquals("D0003 配送中 顾客3 收货人3 城东幸福路3号 12:30 张三 198 0",
                String.join(" ", text(root, R.id.tv_order_id), text(root, R.id.tv_order_status),
                        text(root, R.id.tv_user_name), text(root, R.id.tv_consignee_name),
                        text(root, R.id.tv_consignee_address), text(root, R.id.tv_delivery_time),
                        text(root, R.id.tv_delivery_person), text(root, R.id.tv_total_price),
                        text(root, R.id.tv_need_pay)));
        assertEquals(View.VISIBLE, shown(root, R.id.im_vip));
        assertEquals(View.GONE, shown(root, R.id.tv_zhunshida));
        // D0003 holds two cake rows.
        assertEquals(2, ((ListView) root.findViewById(R.id.lv_cake)).getCount());
        assertEquals(View.VISIBLE, shown(root, R.id.ll_btn));

        root.findViewById(R.id.btn_user_send_message).performClick();
        Intent sms = shadowOf(info).getNextStartedActivity();
        // The message button's intent is checked by its MIME type and address extra, and the call
        // button's by the dial action and tel: data.
        assertEquals("vnd.android-dir/mms-sms 13900000003", sms.getType() + " " + sms.getStringExtra("address"));
        root.findViewById(R.id.btn_consignee_call_up).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13700000003", dial.getAction() + " " + dial.getData());
        root.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.btn_refusal).performClick();
        Intent refuse = shadowOf(info).getNextStartedActivity();
        assertEquals(RefusalActivity.class.getName(), refuse.getComponent().getClassName());
        // The refusal intent also carries the logged-in person, checked through its station.
        assertEquals("城东站", ((com.zaltetia.bean.Person) refuse.getSerializableExtra("person")).getStations());

        OrderInfoActivity done = detail(R.id.rb_sign, "signOrderFragment", 0);
        // For the first signed order the sign and refusal button bar is gone.
        assertEquals(View.GONE, shown(done.getWindow().getDecorView(), R.id.ll_btn));
    }

    /**
     * Name and cut count are fixed, so only type, brand flag, cutting flag, remark and production
     * note vary between cases.
     */
    private static Cake cake(String otype, String brand, String cutting, String proremarks, String premark) {
        Cake cake = new Cake();
        cake.setCake_name("黑森林");
        cake.setCake_otype(otype);
        cake.setCake_brandcandletype(brand);
        cake.setCake_iscutting(cutting);
        cake.setCake_cutnum("8");
        cake.setCake_proremarks(proremarks);
        cake.setPremark(premark);
        return cake;
    }

    @Test
    public void cakeAdapterLabelsCakesAndAccessories() {
        // Cases: a cut cake with plaque text and a note; an accessory whose remark "18" is a
        // number; then a cake with remark "0" and note "null", and one with remark "null" and an
        // empty note.
        CakeAdapter adapter = new CakeAdapter(Arrays.asList(
                cake("0", "1", "1", "生日快乐", "少糖"),
                cake("1", "2", "0", "18", ""),
                cake("0", "1", "0", "0", "null"),
                cake("0", "2", "0", "null", "")), RuntimeEnvironment.getApplication());
        View[] rows = new View[4];
        for (int i = 0; i < rows.length; i++) {
            // A null parent is passed; the rows are only read, never attached.
            rows[i] = adapter.getView(i, null, null);
        }
        assertEquals("蛋糕名： 生产备注： 少糖 生日牌： 生日快乐 切分： 8", String.join(" ",
                text(rows[0], R.id.tv_cake_name_view), text(rows[0], R.id.proremarks),
                text(rows[0], R.id.tv_proremarks), text(rows[0], R.id.tv_cake_proremarks),
                text(rows[0], R.id.tv_cake_size_proremarks), text(rows[0], R.id.tv_cake_segmentation_view),
                text(rows[0], R.id.tv_cake_segmentation)));
        assertEquals(View.VISIBLE, shown(rows[0], R.id.tv_cake_segmentation));

        // The accessory row switches its labels to accessory name, count and number, and hides the
        // note and cut count.
        assertEquals("配件名： 份数： 数字： 18", String.join(" ", text(rows[1], R.id.tv_cake_name_view),
                text(rows[1], R.id.tv_cake_size_view), text(rows[1], R.id.tv_cake_proremarks),
                text(rows[1], R.id.tv_cake_size_proremarks)));
        assertEquals(View.GONE, shown(rows[1], R.id.tv_proremarks));
        assertEquals(View.GONE, shown(rows[1], R.id.tv_cake_segmentation));

        // Both remaining rows hide the remark fields and show an empty note, so "0", "null" and
        // empty all count as absent here.
        for (View row : new View[] {rows[2], rows[3]}) {
            assertEquals(View.GONE, shown(row, R.id.tv_cake_proremarks));
            assertEquals(View.GONE, shown(row, R.id.tv_cake_size_proremarks));
            assertEquals("", text(row, R.id.tv_proremarks));
        }
    }
}
