/*
 * Drives the account screen and the sign-in lifecycle through Robolectric. Each test starts from a
 * signed-in user whose device id is fixed and whose MainActivity is already running. From there a
 * test opens the account screen from the menu, changes the language, logs out, or mimics a sign-in
 * on another device. Language tests check the code stored through LocaleManager as well as
 * translated titles and toasts. Session tests check FireBaseDBUtils.isLoggedIn and which activity
 * MainActivity starts next after it is paused and resumed.
 */
package com.sa30.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.widget.TextView;
import com.sa30.office.DB.FireBaseDBUtils;
import com.sa30.office.HomeScreen.MainActivity;
import com.sa30.office.Login.LoginActivity;
import com.sa30.office.Settings.UserSettingsActivity;
import com.sa30.office.Utils.App;
import com.sa30.office.Utils.LocaleManager;
import java.lang.reflect.Method;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends TestSupport {

    private ActivityController<MainActivity> main;
    private UserSettingsActivity account;

    @Before
    public void signInAndOpenAccount() {
        // The device id is set before signing in, so the id this device reports is "this-device".
        // signInOnAnotherDeviceLogsThisOneOut depends on it differing from the "other-device" it
        // writes later.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        signIn("+919876543210");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** The user leaves the app and comes back to it. */
    private void restartMain() {
        // The session tests expect MainActivity to check sign-in and the stored device id again on
        // this pause, stop, restart and resume path.
        main.pause().stop().restart().resume();
        idle();
    }

    private void openAccount() {
        shadowOf(main.get()).clickMenuItem(R.id.account);
        // Clicking the menu item only records the intent it would start, so the account screen is
        // built from that intent and receives whatever MainActivity put into it.
        account = Robolectric.buildActivity(UserSettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private AlertDialog openLanguageChoice() {
        account.findViewById(R.id.languageChangeButton).performClick();
        // getLatestAlertDialog returns the most recently shown dialog, so it must be read right
        // after the click that shows it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void accountShowsPhoneNumberAndLanguage() {
        openAccount();
        assertEquals("Account", account.getTitle().toString());
        assertEquals("+919876543210", text(R.id.phoneNumber));
        assertEquals("English", text(R.id.languageTextView));
    }

    @Test
    public void choosingTeluguStoresItAndReloadsTheScreen() {
        openAccount();
        AlertDialog choice = openLanguageChoice();
        // Item 0 is Telugu: the test expects "te" after choosing it, and the cancel test expects
        // position 0 checked when "te" is stored.
        shadowOf(choice).clickOnItem(0);
        click(choice, DialogInterface.BUTTON_POSITIVE);
        assertEquals("te", LocaleManager.Companion.fetchLanguage(account));
        assertEquals("ఖాతా", account.getTitle().toString());
        assertEquals("తెలుగు", text(R.id.languageTextView));
        assertEquals("భాష విజయవంతంగా మార్చబడింది", ShadowToast.getTextOfLatestToast());
        // A newly built MainActivity shows its title in Telugu too, so the choice is applied to
        // the whole app and not only to the account screen.
        assertEquals("ఆఫీస్", Robolectric.buildActivity(MainActivity.class).setup().get().getTitle().toString());
    }

    @Test
    public void cancelKeepsTheStoredLanguageWhichTheChoiceShowsChecked() {
        // Storing "te" before opening the screen makes the dialog's checked item come from the
        // stored language.
        LocaleManager.Companion.setNewLocale(RuntimeEnvironment.getApplication(), "te");
        openAccount();
        AlertDialog choice = openLanguageChoice();
        assertEquals(0, choice.getListView().getCheckedItemPosition());
        // Item 1 is picked and then cancelled, so "te" must stay stored and shown.
        shadowOf(choice).clickOnItem(1);
        click(choice, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("te", LocaleManager.Companion.fetchLanguage(account));
        assertEquals("తెలుగు", text(R.id.languageTextView));
    }

    @Test
    public void appStartsInTheStoredLanguage() throws Exception {
        Context application = RuntimeEnvironment.getApplication();
        LocaleManager.Companion.setNewLocale(application, "te");
        // The base context is forced to English, so a Telugu string can only come from App
        // applying the stored language in attachBaseContext.
        Configuration english = new Configuration(application.getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        Context fresh = application.createConfigurationContext(english);
        App app = new App();
        // attachBaseContext is protected, so it is reached by reflection.
        Method attach = App.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, fresh);
        assertEquals("దుకాణాలు", app.getString(R.string.shops));
    }

    @Test
    public void logOutAsksThenSignsOutAndTheLoginScreenComesBack() {
        openAccount();
        account.findViewById(R.id.logoutButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(account.getString(R.string.are_you_sure_want_to_logout), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(FireBaseDBUtils.INSTANCE.isLoggedIn());
        assertTrue(account.isFinishing());
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());

        restartMain();
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOnAnotherDeviceLogsThisOneOut() {
        // The stored id still matches this device, so a restart keeps the user signed in and
        // starts nothing.
        restartMain();
        assertTrue(FireBaseDBUtils.INSTANCE.isLoggedIn());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Writing a different id mimics a later sign-in on another device. On the next restart
        // storeDeviceIdIfNotAvailabe signs this device out and sends "force logout".
        userNode().child("deviceId").setValue("other-device");
        restartMain();
        assertFalse(FireBaseDBUtils.INSTANCE.isLoggedIn());
        Intent toTop = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toTop.getComponent().getClassName());
        // MainActivity answers by starting itself again with CLEAR_TOP. Building that activity
        // from the intent then shows it sending the signed-out user to LoginActivity.
        assertTrue((toTop.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, toTop).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
