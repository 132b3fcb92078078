/*
 * Base class for Robolectric tests that resets sign-in and the database before each test. Its
 * helpers run the main looper, read the code PhoneAuthProvider logged, sign a number in without
 * any screen, read one database node and collect local broadcasts. verifyPhoneNumber and
 * addListenerForSingleValueEvent post their callbacks to the main looper. signIn and read
 * therefore call idle() themselves before using results.
 */
package com.sa30.office;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sa30.office.Utils.App;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts each test signed out with an empty database, and signs in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    @Before
    public void startClean() {
        // The user is held in memory by a single FirebaseAuth instance, so it would otherwise
        // carry over from the previous test.
        FirebaseAuth.getInstance().signOut();
        // Null written at the root clears the whole shared tree, so no test reads another's data.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @After
    public void forgetContext() {
        // App keeps the first context it sees; the next test's App must set its own.
        App.Companion.setNewcontext(null);
    }

    static void idle() {
        // Runs every task already queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code that the sign-in stand-in last logged as sent. */
    static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PhoneAuthProvider.TAG);
        // With no log for the tag, the index is -1 and get throws IndexOutOfBoundsException.
        String message = logs.get(logs.size() - 1).msg;
        // The message ends with the code, so for "…your verification code is 042137" this returns
        // "042137", leading zeros kept.
        return message.substring(message.length() - 6);
    }

    static void signIn(String phoneNumber) {
        // One-element array, because the anonymous callback can only capture effectively final
        // locals but must hand the id back.
        String[] verificationId = new String[1];
        // Built but not set up; it only fills the activity argument.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override public void onVerificationCompleted(PhoneAuthCredential credential) {}
                    @Override public void onVerificationFailed(FirebaseException e) {}
                    @Override public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // onCodeSent is posted, so verificationId[0] is still null until the looper runs; the
        // number must be a plus sign then digits, or no code is logged.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], sentCode()));
        idle();
    }

    /** What the database holds at the reference. */
    static Object read(DatabaseReference reference) {
        // Stays null when the node is missing, since the snapshot then holds null.
        Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) {}
        });
        // Without this the listener has not run yet and the method would return null.
        idle();
        return value[0];
    }

    /** Every local broadcast of the action, from now on. */
    static List<String> broadcasts(String action) {
        List<String> received = new ArrayList<>();
        // The receiver is never unregistered; the returned list keeps growing as matching
        // broadcasts are delivered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { received.add(intent.getAction()); }
        }, new IntentFilter(action));
        return received;
    }

    static DatabaseReference userNode() {
        // getCurrentUser() is null when signed out, so call this after signIn; the uid is derived
        // from the phone number, so one number always maps to one node.
        return FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
