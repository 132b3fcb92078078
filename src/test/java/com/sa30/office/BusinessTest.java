/*
 * Exercises the add, view, edit and delete flows of BaseBusinessActivity, which serves both shops
 * and mills and is reached from MainActivity's tabs. Helpers tap + on a tab, read the form's rows
 * by position from formScrollChild, and read the view mode's label and value rows and its options
 * menu. Records are seeded through HomeScreenTest's helpers. Tests assert validation dialogs,
 * toasts, and the home lists after a save. They also cover the trial limit, which blocks adding
 * past a set count until the user's paid flag is set.
 */
package com.sa30.office;

import static com.sa30.office.HomeScreenTest.MILLS;
import static com.sa30.office.HomeScreenTest.SHOPS;
import static com.sa30.office.HomeScreenTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.sa30.office.HomeScreen.MainActivity;
import com.sa30.office.Mill.BaseBusinessActivity;
import com.sa30.office.Model.Mill;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BusinessTest extends TestSupport {

    private MainActivity main;

    @Before
    public void signInAndStart() {
        signIn("+919876543210");
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Taps + on the tab; the started activity, or null when none started. */
    private BaseBusinessActivity tapAdd(int tab) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab);
        main.findViewById(R.id.floatingActionButton).performClick();
        idle();
        // A null intent means MainActivity showed the full-version dialog instead of the form, and
        // the trial tests assert on exactly that null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /**
     * Holds the controller of the activity most recently built by open, so addAMill can pause and
     * resume the form it got back.
     */
    private static ActivityController<BaseBusinessActivity> opened;

    static BaseBusinessActivity open(Intent intent) {
        opened = Robolectric.buildActivity(BaseBusinessActivity.class, intent).setup();
        idle();
        return opened.get();
    }

    /**
     * Form rows keep their on-screen order. For shops that is 0 name, 1 GST, 2 area and 3 phone,
     * as addAShop asserts and type() relies on.
     */
    private static ViewGroup cell(Activity form, int index) {
        return (ViewGroup) ((ViewGroup) form.findViewById(R.id.formScrollChild)).getChildAt(index);
    }

    private static void type(Activity form, int index, String text) {
        ((EditText) cell(form, index).findViewById(R.id.form_edittext)).setText(text);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static List<String> menu(Activity activity) {
        // A PopupMenu supplies an empty Menu for the activity to fill through onCreateOptionsMenu,
        // giving the same titles its options menu would show.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
        return items;
    }

    /** The view mode's rows, "label: value". */
    private static List<String> shown(Activity view) {
        // Shop views also list their rows in millListView. Each row is made straight from the
        // adapter with a null convertView, so every row is read.
        ListView list = view.findViewById(R.id.millListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tittle)).getText() + ": " + ((TextView) row.findViewById(R.id.sub_tittle)).getText());
        }
        return rows;
    }

    @Test
    public void addAShop() {
        startMain();
        BaseBusinessActivity form = tapAdd(SHOPS);
        assertEquals("Shop", form.getTitle().toString());
        assertEquals(List.of("Save"), menu(form));
        List<String> labels = new ArrayList<>();
        // Reading the first four labels pins down the field order that the type() calls below
        // depend on.
        for (int i = 0; i < 4; i++) labels.add(((TextView) cell(form, i).findViewById(R.id.form_title)).getText().toString());
        assertEquals(List.of("Shop Name", "GST Number", "Area", "Phone Number"), labels);

        shadowOf(form).clickMenuItem(R.id.save);
        // With every field empty, the name rule fails first; GST is checked only once a name is
        // present.
        assertEquals(form.getString(R.string.SHOP_NAME_COULD_NOT_BE_EMPTY), dialogMessage());
        // The padding is typed on purpose: the list later shows "Ravi Stores", so the name is
        // trimmed before it is saved.
        type(form, 0, " Ravi Stores ");
        shadowOf(form).clickMenuItem(R.id.save);
        assertEquals(form.getString(R.string.SHOP_GST_COULD_NOT_BE_EMPTY), dialogMessage());
        assertFalse(form.isFinishing());
        // A failed save neither closes the form nor writes a shop.
        assertEquals(0, count(main, SHOPS));

        // The phone field is left empty and the save still goes through, so phone is not required.
        type(form, 1, "GST1");
        type(form, 2, "Market Road");
        shadowOf(form).clickMenuItem(R.id.save);
        // idle() lets the database write and the list reload run before the checks.
        idle();
        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.SAVED_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
        // A shop row shows its name as both title and subtitle.
        assertEquals(List.of("Ravi Stores/Ravi Stores"), HomeScreenTest.rows(main, SHOPS));
    }

    @Test
    public void addAMill() {
        startMain();
        BaseBusinessActivity form = tapAdd(MILLS);
        assertEquals("Mill", form.getTitle().toString());
        // The row count is checked after a pause and resume, so rows added again on resume would
        // push it past seven.
        opened.pause().resume();
        assertEquals(7, ((ViewGroup) form.findViewById(R.id.formScrollChild)).getChildCount());
        int bank = ((EditText) cell(form, 4).findViewById(R.id.form_edittext)).getInputType();
        int address = ((EditText) cell(form, 2).findViewById(R.id.form_edittext)).getInputType();
        // Cell 4, the first bank details field, accepts multi-line text, while cell 2, the
        // address, does not.
        assertTrue((bank & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        assertTrue((address & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);

        shadowOf(form).clickMenuItem(R.id.save);
        // Mills check the brand before the name.
        assertEquals(form.getString(R.string.BRAND_NAME_COULD_NOT_BE_EMPTY), dialogMessage());
        type(form, 0, "Lotus");
        shadowOf(form).clickMenuItem(R.id.save);
        assertEquals(form.getString(R.string.MILL_NAME_COULD_NOT_BE_EMPTY), dialogMessage());
        assertEquals(0, count(main, MILLS));

        type(form, 1, "Sri Mills");
        // Only brand, name and one bank field are filled, so address and GST are optional for
        // mills.
        type(form, 4, "SBI\n12345");
        shadowOf(form).clickMenuItem(R.id.save);
        idle();
        assertTrue(form.isFinishing());
        // A mill row shows the brand as title and the name as subtitle.
        assertEquals(List.of("Lotus/Sri Mills"), HomeScreenTest.rows(main, MILLS));
    }

    @Test
    public void trialLimitForShops() {
        // With four shops stored the form still opens; after a fifth, tapAdd returns null. Unpaid
        // users may therefore add while fewer than five shops exist.
        for (int i = 1; i <= 4; i++) HomeScreenTest.shop("s" + i, "Shop " + i);
        startMain();
        assertNotNull(tapAdd(SHOPS));
        HomeScreenTest.shop("s5", "Shop 5");
        assertNull(tapAdd(SHOPS));
        assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Setting paid to true lifts the limit, because the next tap reads the flag again through
        // isPaidUser.
        userNode().child("paid").setValue(true);
        assertNotNull(tapAdd(SHOPS));
    }

    @Test
    public void trialLimitForMills() {
        // For mills the limit is lower: one stored mill still allows adding, two do not.
        HomeScreenTest.mill("m1", "Lotus", "Sri Mills");
        startMain();
        assertNotNull(tapAdd(MILLS));
        HomeScreenTest.mill("m2", "Rose", "Rani Mills");
        assertNull(tapAdd(MILLS));
        assertTrue(dialogMessage().contains("full version"));
        userNode().child("paid").setValue(true);
        assertNotNull(tapAdd(MILLS));
    }

    /** Taps the first row of the tab and opens the view it asks for. */
    private BaseBusinessActivity viewFirst(int tab) {
        startMain();
        ((ViewGroup) HomeScreenTest.page(main, tab).findViewById(R.id.homeListRecycleView)).getChildAt(0).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void viewShowsEachFieldWithItsLabel() {
        Mill mill = HomeScreenTest.mill("m1", "Lotus", "Sri Mills");
        // The mill is saved a second time after its bank field changes, so saving the same id
        // overwrites the stored record.
        mill.setBankDetails1("SBI 123");
        mill.save();
        BaseBusinessActivity view = viewFirst(MILLS);
        assertEquals("Mill", view.getTitle().toString());
        // Fields left unset are shown as "Not available", and the rows keep the form's field
        // order.
        assertEquals(List.of("Brand: Lotus", "Mill Name: Sri Mills", "Address: Not available", "GST Number: Not available",
                "Bank 1 Details: SBI 123", "Bank 2 Details: Not available", "Bank 3 Details: Not available"), shown(view));
        assertEquals(List.of("Edit", "Delete"), menu(view));
    }

    @Test
    public void editSavesAndTheViewShowsTheNewValues() {
        HomeScreenTest.shop("s1", "Ravi Stores");
        BaseBusinessActivity view = viewFirst(SHOPS);
        shadowOf(view).clickMenuItem(R.id.edit);
        // The edit form is started for result; its result is passed back by hand with
        // receiveResult below.
        Intent editIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        BaseBusinessActivity edit = open(editIntent);
        assertEquals("Ravi Stores", ((EditText) cell(edit, 0).findViewById(R.id.form_edittext)).getText().toString());
        // The edit form opens filled with the stored values; "GST-s1" comes from
        // HomeScreenTest.shop.
        assertEquals("GST-s1", ((EditText) cell(edit, 1).findViewById(R.id.form_edittext)).getText().toString());

        type(edit, 0, "Ravi Traders");
        shadowOf(edit).clickMenuItem(R.id.save);
        idle();
        assertTrue(edit.isFinishing());
        // Handing the edit's result to the view makes the view reload and show the new name.
        shadowOf(view).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Shop Name: Ravi Traders", shown(view).get(0));
        assertEquals(List.of("Ravi Traders/Ravi Traders"), HomeScreenTest.rows(main, SHOPS));
    }

    @Test
    public void deleteAsksThenSoftDeletes() {
        HomeScreenTest.mill("m1", "Lotus", "Sri Mills");
        BaseBusinessActivity view = viewFirst(MILLS);
        shadowOf(view).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.DELETE_CONFIRMATION), dialogMessage());
        // Choosing the negative button keeps the record and leaves the view open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(view.isFinishing());
        assertEquals(1, count(main, MILLS));

        shadowOf(view).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.isFinishing());
        assertEquals(view.getString(R.string.DELETED_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(main, MILLS));
        // Delete only marks the record: its node stays, with softDeleted stored as the string
        // "true", which fetchMills filters out.
        assertEquals("true", ((Map<?, ?>) read(userNode().child("mills").child("m1"))).get("softDeleted"));
    }
}
