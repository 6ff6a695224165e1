package com.zaltetia.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltetia.R;
import com.zaltetia.Waits;
import com.zaltetia.bean.Order;
import com.zaltetia.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Opens the order list screen for a date and reads the list of one tab. */
public final class OrderLists {
    private OrderLists() {
    }

    public static MainActivity open(String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("date", date);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The list of the tab's fragment, once its first page has come. */
    public static ListView tab(MainActivity screen, String tag) {
        Fragment[] shown = new Fragment[1];
        Waits.until(() -> (shown[0] = screen.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getView() != null
                && ((ListView) shown[0].getView().findViewById(R.id.lv_all_order_list)).getCount() > 0);
        return shown[0].getView().findViewById(R.id.lv_all_order_list);
    }

    public static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((Order) adapter.getItem(i)).getOrder_id());
        }
        return ids;
    }

    /** The first order of the 配送中 tab. */
    public static Order first(String date) {
        return (Order) tab(open(date), "noSignOrderFragment").getAdapter().getItem(0);
    }

    /** The ids on the first page of a tab. */
    public static List<String> listed(String date, int radio, String tag) {
        MainActivity screen = open(date);
        screen.findViewById(radio).performClick();
        return ids(tab(screen, tag));
    }
}
