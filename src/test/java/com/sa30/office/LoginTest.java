/*
 * Drives the login screen through its phone-number and code steps under Robolectric and checks
 * titles, view visibility, toasts, the local broadcast and the signed-in state. Each test opens
 * MainActivity while signed out and follows the intent it starts into LoginActivity. It then types
 * into fields and clicks buttons through enter, which runs the main looper so that posted
 * callbacks land before the assertions. The six-digit code comes back from the log line
 * PhoneAuthProvider writes for that number.
 */
package com.sa30.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sa30.office.DB.FireBaseDBUtils;
import com.sa30.office.HomeScreen.MainActivity;
import com.sa30.office.Login.LoginActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TestSupport {

    /**
     * Set by openLogin; every other helper reads views from it, so openLogin must run first in
     * each test.
     */
    private LoginActivity login;

    /** Starts the app signed out and opens the login screen it asks for. */
    private void openLogin() {
        // Setting MainActivity up while signed out makes it start LoginActivity; its shadow hands
        // back that intent, so login is built with whatever extras MainActivity put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Sets the field, clicks the button, then idles the main looper, because verification results
     * and the database read are posted there and would otherwise arrive after the caller's
     * assertions.
     */
    private void enter(int field, String text, int button) {
        ((EditText) login.findViewById(field)).setText(text);
        login.findViewById(button).performClick();
        idle();
    }

    private void sendCodeTo(String number) {
        enter(R.id.phone_number_input_view, number, R.id.verify_phone_number_btn);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void signInWithTheSentCode() {
        // Registered before the screen opens so that a broadcast sent during sign-in is already
        // caught.
        List<String> broadcasts = broadcasts("login-successful");
        openLogin();
        assertEquals(login.getString(R.string.enter_phone_number_title), login.getTitle().toString());
        assertEquals(View.GONE, login.findViewById(R.id.otp_verification_view).getVisibility());

        sendCodeTo("9876543210");
        // The number is typed without a country code but reaches PhoneAuthProvider as
        // +919876543210, so LoginActivity adds the +91 prefix itself.
        assertTrue(ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).get(0).msg.contains("+919876543210"));
        assertEquals(login.getString(R.string.enter_otp_title), login.getTitle().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_verification_view).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_with_phone_number_view).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loading_progressBar).getVisibility());

        // sentCode takes the last six characters of the newest log line, which is the correct code
        // for this verification.
        enter(R.id.otp_edit_text, sentCode(), R.id.otp_verify_button);
        assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("login-successful"), broadcasts);
        assertTrue(login.isFinishing());
        assertTrue(FireBaseDBUtils.INSTANCE.isLoggedIn());
        assertEquals("+919876543210", FireBaseDBUtils.INSTANCE.getPhoneNumber());

        // FirebaseAuth still holds the user in memory, so a fresh MainActivity starts no login
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyNumberAsksForOneAndSendsNothing() {
        openLogin();
        sendCodeTo("");
        assertEquals(login.getString(R.string.empty_mobile_number), ShadowToast.getTextOfLatestToast());
        // An empty log for the tag means no code was generated for any number.
        assertTrue(ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).isEmpty());
    }

    @Test
    public void rejectedNumberShowsTheErrorOnThePhonePage() {
        openLogin();
        // This fails PhoneAuthProvider's "plus sign then digits" pattern, so it posts
        // onVerificationFailed instead of logging a code.
        sendCodeTo("+91-not-a-number");
        assertFalse(text(R.id.invalide_phone_number_textview).isEmpty());
        assertEquals(View.GONE, login.findViewById(R.id.loading_progressBar).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_with_phone_number_view).getVisibility());
    }

    @Test
    public void emptyCodeAsksForOne() {
        openLogin();
        sendCodeTo("+919876543210");
        enter(R.id.otp_edit_text, "", R.id.otp_verify_button);
        assertEquals(login.getString(R.string.empty_otp_number), ShadowToast.getTextOfLatestToast());
        assertFalse(FireBaseDBUtils.INSTANCE.isLoggedIn());
    }

    @Test
    public void wrongCodeSaysSoAndLetsTheUserTryAgain() {
        openLogin();
        sendCodeTo("+919876543210");
        String code = sentCode();
        // Adding one modulo a million always gives a different six-digit code: "000123" becomes
        // "000124", and "999999" becomes 0, formatted as "000000".
        enter(R.id.otp_edit_text, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000), R.id.otp_verify_button);
        assertEquals(login.getString(R.string.incorrect_otp), text(R.id.otp_verification_failed_message_textview));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertFalse(login.isFinishing());
        assertFalse(FireBaseDBUtils.INSTANCE.isLoggedIn());

        // The verification id is still stored after the wrong try, so the right code on the same
        // screen signs in.
        enter(R.id.otp_edit_text, code, R.id.otp_verify_button);
        assertTrue(login.isFinishing());
    }
}
