/*
 * Tests MainActivity's two tabs of shops and mills. A signed-in user gets two live and one deleted
 * record of each kind before MainActivity is built. Static helpers save records and read a tab's
 * page, its rows and its row count; BusinessTest reuses them. The tests cover soft-delete
 * filtering, which broadcast reloads which tab, search, ticking rows into the selection strip,
 * opening a row's view, and sending the selected details as text.
 */
package com.sa30.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import com.sa30.office.HomeScreen.CoreActivityIdentifier;
import com.sa30.office.HomeScreen.MainActivity;
import com.sa30.office.Model.Mill;
import com.sa30.office.Model.Shop;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenTest extends TestSupport {

    /**
     * Tab positions, matched against each page fragment's "param1" argument in page().
     */
    static final int SHOPS = 0, MILLS = 1;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    static Shop shop(String id, String name) {
        Shop shop = new Shop(id);
        shop.setName(name);
        // Every shop gets the GST it needs to pass the form's check; the edit test expects
        // "GST-s1".
        shop.setTinNumber("GST-" + id);
        shop.save();
        return shop;
    }

    static Mill mill(String id, String brand, String name) {
        Mill mill = new Mill(id);
        mill.setBrand(brand);
        mill.setName(name);
        mill.save();
        return mill;
    }

    @Before
    public void signInWithRecords() {
        signIn("+919876543210");
        shop("s1", "Ravi Stores");
        shop("s2", "Lakshmi Traders");
        // s3 and m3 are saved and then soft-deleted, so each list should show two records.
        shop("s3", "Closed Shop").delete();
        mill("m1", "Lotus", "Sri Mills");
        mill("m2", "Rose", "Rani Mills");
        mill("m3", "Old", "Closed Mill").delete();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    /** The root view of the tab's page: SHOPS or MILLS. */
    static View page(MainActivity main, int tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Pages are found by their "param1" argument rather than by their order in the
            // fragment manager.
            if (fragment.getArguments().getInt("param1") == tab) return fragment.getView();
        }
        throw new AssertionError("no page " + tab);
    }

    /** Each row's title and subtitle, as shown. */
    static List<String> rows(MainActivity main, int tab) {
        RecyclerView list = page(main, tab).findViewById(R.id.homeListRecycleView);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only the row views laid out, while count() uses the adapter's item
        // count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.itemTitle)).getText() + "/" + ((TextView) row.findViewById(R.id.itemSubTitle)).getText());
        }
        return rows;
    }

    private View row(int tab, int index) {
        return ((RecyclerView) page(main, tab).findViewById(R.id.homeListRecycleView)).getChildAt(index);
    }

    private void tick(int tab, int index) {
        row(tab, index).findViewById(R.id.selectedCheckBox).performClick();
    }

    @Test
    public void listsShowTheUsersShopsAndMillsButNotDeletedOnes() {
        // The rows are sorted first because these tests don't assert their order.
        assertEquals(List.of("Lakshmi Traders/Lakshmi Traders", "Ravi Stores/Ravi Stores"), sorted(rows(main, SHOPS)));
        assertEquals(List.of("Lotus/Sri Mills", "Rose/Rani Mills"), sorted(rows(main, MILLS)));
    }

    @Test
    public void eachBroadcastReloadsItsOwnTab() {
        shop("s4", "New Shop");
        mill("m4", "New", "New Mill");
        // A "shop" broadcast reloads only the shops tab: shops go from 2 to 3 while mills stay at
        // 2 although m4 is saved. "mill" then brings mills to 3, and "login-successful" reloads
        // both, to 4 and 4.
        send(new Intent("mill-or-shop-upserted").putExtra("broadCast", "shop"));
        assertEquals(3, count(main, SHOPS));
        assertEquals(2, count(main, MILLS));
        send(new Intent("mill-or-shop-upserted").putExtra("broadCast", "mill"));
        assertEquals(3, count(main, MILLS));
        shop("s5", "Another Shop");
        mill("m5", "Another", "Another Mill");
        send(new Intent("login-successful"));
        assertEquals(4, count(main, SHOPS));
        assertEquals(4, count(main, MILLS));
    }

    @Test
    public void listsThatArriveAfterTheScreenClosedAreDropped() {
        // The reload starts and the activity is destroyed before its answers arrive; the test
        // passes when idle() then runs without throwing.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("login-successful"));
        controller.pause().stop().destroy();
        idle();
    }

    static int count(MainActivity main, int tab) {
        return ((RecyclerView) page(main, tab).findViewById(R.id.homeListRecycleView)).getAdapter().getItemCount();
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(intent);
        idle();
    }

    @Test
    public void searchFiltersMillsByBrandAndShopsByName() {
        SearchView millSearch = page(main, MILLS).findViewById(R.id.millOrShopSearchView);
        // Mill search matches on brand only: "Lot" finds Lotus, while "Sri", which is in a name,
        // finds nothing.
        millSearch.setQuery("Lot", false);
        idle();
        assertEquals(List.of("Lotus/Sri Mills"), rows(main, MILLS));
        millSearch.setQuery("Sri", false);
        idle();
        assertEquals(List.of(), rows(main, MILLS));
        millSearch.setQuery("", false);
        idle();
        assertEquals(2, count(main, MILLS));

        SearchView shopSearch = page(main, SHOPS).findViewById(R.id.millOrShopSearchView);
        // Shop search is case-sensitive: "ravi" finds nothing, "Ravi" finds Ravi Stores.
        shopSearch.setQuery("ravi", false);
        idle();
        assertEquals(List.of(), rows(main, SHOPS));
        shopSearch.setQuery("Ravi", false);
        idle();
        assertEquals(List.of("Ravi Stores/Ravi Stores"), rows(main, SHOPS));
    }

    @Test
    public void tickingRowsFillsTheStripAndDeleteUnticks() {
        View shops = page(main, SHOPS);
        ViewGroup strip = shops.findViewById(R.id.scrollChild);
        // Each ticked row adds one entry to the strip. Two ticks give two entries, show the SMS
        // button and give the selected-items layout a height of 300.
        tick(SHOPS, 0);
        tick(SHOPS, 1);
        assertEquals(2, strip.getChildCount());
        assertEquals(View.VISIBLE, shops.findViewById(R.id.smsButton).getVisibility());
        assertEquals(300, ((ConstraintLayout.LayoutParams) shops.findViewById(R.id.selectedItemsLayout).getLayoutParams()).height);

        // In each strip entry, child 0 is a button with the name and child 1 removes the entry.
        // After the first click the second entry moves to index 0, so the same click twice empties
        // the strip.
        String name = ((Button) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getText().toString();
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(0, strip.getChildCount());
        assertEquals(View.GONE, shops.findViewById(R.id.smsButton).getVisibility());
        assertEquals(0, ((ConstraintLayout.LayoutParams) shops.findViewById(R.id.selectedItemsLayout).getLayoutParams()).height);
        // Removing an entry also unticks the row's checkbox, and the row stays in the list.
        assertFalse(((CheckBox) row(SHOPS, 0).findViewById(R.id.selectedCheckBox)).isChecked());
        assertTrue(rows(main, SHOPS).contains(name + "/" + name));
    }

    @Test
    public void tappingARowOpensItsView() {
        row(MILLS, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The extra key is spelled exactly as MainActivity reads it.
        assertEquals(CoreActivityIdentifier.VIEW_MILL_ACTIVITY, intent.getSerializableExtra("core business acitivity"));
        assertEquals(rows(main, MILLS).get(0).split("/")[0], ((Mill) intent.getParcelableExtra("mill")).getBrand());
    }

    @Test
    public void messageSendsTheSelectedMillsDetailsAsText() {
        tick(MILLS, 0);
        tick(MILLS, 1);
        page(main, MILLS).findViewById(R.id.smsButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is an EditText holding the message, one "Brand"/"Name" block per
        // selected mill.
        String text = ((EditText) shadowOf(dialog).getView()).getText().toString();
        assertTrue(text.startsWith("Mill Details:"));
        assertTrue(text.contains("Brand: Lotus\nName: Sri Mills\n"));
        assertTrue(text.contains("Brand: Rose\nName: Rani Mills\n"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The positive button shares the EditText's text unchanged through an ACTION_SEND
        // plain-text intent.
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelSendsNothingAndShopsSayShopDetails() {
        tick(SHOPS, 0);
        page(main, SHOPS).findViewById(R.id.smsButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((EditText) shadowOf(dialog).getView()).getText().toString().startsWith("Shop Details:"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts the strings in natural order.
        copy.sort(null);
        return copy;
    }
}
