/*
 * Covers MainActivity's order lists through the OrderLists helpers: open starts the screen for a
 * date label, tab returns the list in the fragment with a given tag, ids reads the order ids, and
 * listed chains these for one date and tab. The tests page through the unsigned tab, check row and
 * sign-button navigation and the other tabs and dates, and check that next stops on the last page
 * for several totals. They also check that recreating the screen leaves one fragment per tab, and
 * that an unreachable service while offline gives the network-error toast rather than the
 * empty-order dialog.
 */
package com.zaltetia.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.bean.Order;
import com.zaltetia.main.MainActivity;
import com.zaltetia.sign.SignInActivity;
import com.zaltetia.tools.MyDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The order lists by date and tab, with paging. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Service service = new Service();

    @Before
    public void start() {
        // Logs in before each test, ahead of any screen the test opens.
        Service.login("zhangsan", "123456");
    }

    /**
     * The paging buttons are siblings of the list, so they are found through the list's parent
     * view.
     */
    private static void click(ListView list, int id) {
        ((View) list.getParent()).findViewById(id).performClick();
    }

    private static void waitFirst(ListView list, String first) {
        // Checking the first id rather than only the count tells a newly loaded page from the one
        // still shown.
        Waits.until(() -> list.getCount() > 0 && first.equals(OrderLists.ids(list).get(0)));
    }

    @Test
    public void pagesTabsAndRows() {
        MainActivity screen = OrderLists.open("今日");
        assertEquals("今日订单", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ListView list = OrderLists.tab(screen, "noSignOrderFragment");
        // Pages hold five orders, so seven unsigned orders give D0001–D0005 and then D0006–D0007.
        assertEquals(Arrays.asList("D0001", "D0002", "D0003", "D0004", "D0005"), OrderLists.ids(list));
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.btn_next).getVisibility());
        // On page one, last only shows a toast and loads nothing.
        click(list, R.id.btn_last);
        assertEquals(screen.getString(R.string.last), ShadowToast.getTextOfLatestToast());
        click(list, R.id.btn_next);
        waitFirst(list, "D0006");
        assertEquals(Arrays.asList("D0006", "D0007"), OrderLists.ids(list));
        click(list, R.id.btn_next);
        assertEquals(screen.getString(R.string.next), ShadowToast.getTextOfLatestToast());
        // Refresh shows a progress dialog; once it closes, the list must still be on page two.
        click(list, R.id.btn_refresh);
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("D0006", OrderLists.ids(list).get(0));
        click(list, R.id.btn_last);
        waitFirst(list, "D0001");

        // the row's sign button opens the sign screen; the row opens the detail
        View row = list.getAdapter().getView(0, null, list);
        // The sign start is consumed here so the next getNextStartedActivity returns the detail
        // intent from the item click.
        row.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("D0001", ((Order) detail.getSerializableExtra("order")).getOrder_id());

        screen.findViewById(R.id.rb_all).performClick();
        ListView all = OrderLists.tab(screen, "allOrderFragment");
        assertEquals(Arrays.asList("D0008", "D0001", "D0002", "D0003", "D0004"), OrderLists.ids(all));
        // Rows in the all tab hide the sign button.
        assertEquals(View.GONE, all.getAdapter().getView(0, null, all).findViewById(R.id.btn_sign_in).getVisibility());

        assertEquals(Arrays.asList("D0008", "D0009"), OrderLists.listed("今日", R.id.rb_sign, "signOrderFragment"));
        assertEquals(Arrays.asList("D0010"), OrderLists.listed("今日", R.id.rb_refusal, "refusalOrderFragment"));
        List<String> tomorrow = OrderLists.listed("明日", R.id.rb_no_sign, "noSignOrderFragment");
        assertEquals(Arrays.asList("D0011", "D0012"), tomorrow);
        assertEquals(Arrays.asList("D0013", "D0014"), OrderLists.listed("昨日", R.id.rb_sign, "signOrderFragment"));
    }

    @Test
    public void nextStopsOnTheLastPage() {
        ListView list = OrderLists.tab(OrderLists.open("今日"), "noSignOrderFragment");
        NoSignOrderFragment tab = (NoSignOrderFragment) ((MainActivity) list.getContext())
                .getSupportFragmentManager().findFragmentByTag("noSignOrderFragment");
        // Each case is total, starting page and expected page; with five per page, 10 orders make
        // 2 pages, so next moves 1 to 2 but leaves 2 alone, and 12 orders make 3.
        int[][] cases = {{5, 1, 1}, {10, 1, 2}, {10, 2, 2}, {12, 2, 3}, {12, 3, 3}};
        for (int[] c : cases) {
            // Setting the fields directly lets each case start from any total and page.
            tab.totalCount = c[0];
            tab.currentPage = c[1];
            click(list, R.id.btn_next);
            assertEquals("total " + c[0] + " from page " + c[1], c[2], tab.currentPage);
        }
    }

    @Test
    public void eachTabComesBackOnceWhenTheScreenIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("date", "今日");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        int[] radios = {R.id.rb_no_sign, R.id.rb_sign, R.id.rb_refusal};
        String[] tags = {"noSignOrderFragment", "signOrderFragment", "refusalOrderFragment"};
        for (int i = 0; i < radios.length; i++) {
            controller.get().findViewById(radios[i]).performClick();
            OrderLists.tab(controller.get(), tags[i]);
            // Each tab is selected and its fragment confirmed before the screen is recreated.
            controller.recreate();
            MainActivity screen = controller.get();
            OrderLists.tab(screen, tags[i]);
            // Pending transactions are flushed so a fragment added again after recreation would
            // show up in the count.
            screen.getSupportFragmentManager().executePendingTransactions();
            // Exactly one fragment means the selected tab is restored, not added a second time.
            assertEquals(tags[i], 1, screen.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void unreachableServiceOfflineShowsTheNetworkErrorNotAnEmptyList() {
        // Points delivery.url at a loopback address on port 1 so requests fail.
        System.setProperty("delivery.url", "http://127.0.0.1:1/Delivery.svc");
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity screen = OrderLists.open("今日");
        screen.findViewById(R.id.rb_sign).performClick();
        screen.findViewById(R.id.rb_refusal).performClick();
        // Three tabs load here, so the test waits until no shown dialog is still open.
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(screen.getString(R.string.networkerr), ShadowToast.getTextOfLatestToast());
        // No MyDialog may appear at all: failed loads must not fall through to the empty-order
        // dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialog).count());
    }
}
