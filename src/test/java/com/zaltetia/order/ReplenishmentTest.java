package com.zaltetia.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.main.QrCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Replenishment list, detail, the shelf's QR scan and the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ReplenishmentTest {
    @Rule
    public final Service service = new Service();

    @Before
    public void start() {
        // Each test in this class starts as this user.
        Service.login("zhangsan", "123456");
    }

    @After
    public void stop() {
        System.clearProperty("camera.image");
    }

    /** Points the camera stand-in at a picture of a QR code holding text, or of no code. */
    private static void camera(String text) throws Exception {
        // 240 by 240 matches the size asked of the encoder, so every encoder module maps to one
        // pixel read below.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Dark modules become black (0) and all else white; with no code the whole picture
                // is white, so the decoder finds nothing.
                image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // The property holds until stop() or the next camera call, so every scan opened in between
        // reads this same picture.
        System.setProperty("camera.image", file.getPath());
    }

    private static QrCodeActivity scan(String shopNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)
                .putExtra("shopNo", shopNo);
        // setup() runs the activity through create, start and resume, so its views exist once this
        // returns.
        return Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Binds a fresh row for each position and reads the order number from its text view,
            // so it checks what a row shows rather than what the adapter holds.
            ids.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.order_numble))
                    .getText().toString());
        }
        return ids;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsToDoAndDoneWithPaging() {
        ReplenishmentActivity screen = Robolectric.setupActivity(ReplenishmentActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // Six to-do orders at five a page: page one holds P0001 to P0005, page two only P0006.
        Waits.until(() -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("P0001", "P0002", "P0003", "P0004", "P0005"), ids(list));
        screen.findViewById(R.id.btn_next).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("P0006"), ids(list));
        screen.findViewById(R.id.btn_next).performClick();
        // On the last page, next loads nothing; only the toast named by R.string.next shows.
        assertEquals(screen.getString(R.string.next), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_last).performClick();
        // btn_last goes back a page, here from page two to page one with its five rows.
        Waits.until(() -> list.getAdapter().getCount() == 5);

        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so the call below sees the scan
        // intent, not this detail one.
        assertEquals("P0001", shadowOf(screen).getNextStartedActivity().getStringExtra("OrderId"));
        row.findViewById(R.id.bt_buhuo).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName() + " S001",
                scan.getComponent().getClassName() + " " + scan.getStringExtra("shopNo"));

        screen.findViewById(R.id.yibuhuo).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 2);
        // The done tab holds two orders, and its rows hide the replenish button.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.bt_buhuo).getVisibility());

        // from the to-do tab's second page, the done tab opens on its first
        screen.findViewById(R.id.daibuhuo).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 5);
        screen.findViewById(R.id.btn_next).performClick();
        Waits.until(() -> list.getAdapter().getCount() == 1);
        screen.findViewById(R.id.yibuhuo).performClick();
        // The done tab has only two orders, so a second page would be empty; waiting for 2 shows
        // it opened on page one.
        Waits.until(() -> list.getAdapter().getCount() == 2);

        Service.login("zhaoliu", "123456");
        // Created and started but not resumed, so that resume runs as the action handed to the
        // helper below.
        ActivityController<ReplenishmentActivity> closing = Robolectric.buildActivity(ReplenishmentActivity.class)
                .create().start();
        Waits.replyAfterClosingOpensNoDialog(closing.get(), closing::resume);
    }

    @Test
    public void detailShowsFieldsAndProductsAndCountersigns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplenishmentDetails.class)
                .putExtra("OrderId", "P0001");
        ReplenishmentDetails detail = Robolectric.buildActivity(ReplenishmentDetails.class, intent).setup().get();
        // The detail fills its fields after loading, so the order number text is the sign that it
        // has come.
        Waits.until(() -> text(detail, R.id.tv_orderNumber).equals("订单号：P0001"));
        // Four fields are joined into one string so that a failure shows all of them at once.
        assertEquals("订单状态：配送中|配送地址：城东科技园A座1楼|配送员：张三|公司联系人：行政小陈",
                String.join("|", text(detail, R.id.tv_orderStatus), text(detail, R.id.tv_orderAddress),
                        text(detail, R.id.tv_deliveryMan), text(detail, R.id.tv_name)));
        ListView products = detail.findViewById(R.id.listview);
        assertEquals(3, products.getAdapter().getCount());
        // Row 0 shows the column title rather than a product.
        assertEquals("商品名称", ((TextView) products.getAdapter().getView(0, null, products)
                .findViewById(R.id.tv_productName)).getText().toString());
        detail.findViewById(R.id.countersign).performClick();
        assertEquals("S001", shadowOf(detail).getNextStartedActivity().getStringExtra("shopNo"));

        // putExtra replaces the OrderId, so the same intent now opens P0007, whose detail hides
        // the countersign button.
        intent.putExtra("OrderId", "P0007");
        ReplenishmentDetails done = Robolectric.buildActivity(ReplenishmentDetails.class, intent).setup().get();
        Waits.until(() -> text(done, R.id.tv_orderNumber).equals("订单号：P0007"));
        assertEquals(View.GONE, done.findViewById(R.id.countersign).getVisibility());
    }

    @Test
    public void scanThenConfirmCompletesTheOrder() throws Exception {
        // The code names shelf S001, the shop number this scan is opened with, so the scan is
        // accepted.
        camera("shelf:S001");
        QrCodeActivity scanner = scan("S001");
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        assertEquals(Commit.class.getName(), next[0].getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        // Built from the intent the scanner started, so the confirmation gets whatever extras the
        // scanner passed on.
        Commit commit = Robolectric.buildActivity(Commit.class, next[0]).setup().get();
        assertEquals("配送地址：城东科技园A座1楼", text(commit, R.id.tv_address));
        assertEquals(3, ((ListView) commit.findViewById(R.id.listview)).getAdapter().getCount());
        commit.findViewById(R.id.btn_submit).performClick();
        // Submitting sends the confirmation asynchronously; the screen finishes once it is done,
        // and only then is the success toast checked.
        Waits.until(commit::isFinishing);
        assertEquals("补货成功", ShadowToast.getTextOfLatestToast());

        ReplenishmentActivity list = Robolectric.setupActivity(ReplenishmentActivity.class);
        list.findViewById(R.id.yibuhuo).performClick();
        ListView done = list.findViewById(R.id.list);
        // P0001 joins the two orders already done, taking the done tab to 3.
        Waits.until(() -> done.getAdapter().getCount() == 3);
        assertTrue(ids(done).contains("P0001"));
    }

    @Test
    public void scanChecksTheShelf() throws Exception {
        // A code for S002 while the scan expects S001 must be turned down with a toast naming the
        // expected shelf.
        camera("shelf:S002");
        QrCodeActivity wrongShelf = scan("S001");
        Waits.until(wrongShelf::isFinishing);
        assertEquals("货架不符，请扫描货架S001的二维码", ShadowToast.getTextOfLatestToast());

        // from the personal centre: no shop number, the code alone finds the shelf
        QrCodeActivity anyShelf = scan("");
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(anyShelf).getNextStartedActivity()) != null);
        assertEquals(Commit.class.getName(), next[0].getComponent().getClassName());

        camera(null);
        QrCodeActivity noCode = scan("S001");
        Waits.until(noCode::isFinishing);
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
    }
}
