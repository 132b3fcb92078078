/*
 * Checks FireBaseDBUtils through the models' save and delete and through its own fetch, paid-flag
 * and device-id calls. Each callback adds its answer to a list, and idle() runs before asserting,
 * because answers arrive through listener callbacks.
 */
package com.sa30.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import com.sa30.office.DB.FireBaseDBUtils;
import com.sa30.office.Model.Mill;
import com.sa30.office.Model.Shop;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;

public class FireBaseDBUtilsTest extends TestSupport {

    @Test
    public void fetchReturnsWhatWasStoredWithoutSoftDeletedRecords() {
        signIn("+919876543210");
        Mill mill = new Mill("m1");
        mill.setBrand("Lotus");
        mill.setName("Sri Mills");
        mill.setBankDetails1("SBI 123");
        mill.save();
        Mill gone = new Mill("m2");
        gone.setBrand("Gone");
        gone.save();
        // Saving and then deleting m2 leaves it stored with softDeleted "true", so fetchMills
        // returns one mill.
        gone.delete();
        Shop shop = new Shop("s1");
        shop.setName("Ravi Stores");
        shop.setTinNumber("GST1");
        shop.save();

        List<Mill> mills = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
        // Called from Java, the Kotlin function-type callback must return Unit.INSTANCE.
        FireBaseDBUtils.INSTANCE.fetchMills(fetched -> { mills.addAll(fetched); return Unit.INSTANCE; });
        FireBaseDBUtils.INSTANCE.fetchShops(fetched -> { shops.addAll(fetched); return Unit.INSTANCE; });
        idle();

        assertEquals(1, mills.size());
        assertEquals("Lotus", mills.get(0).getBrand());
        assertEquals("Sri Mills", mills.get(0).getName());
        assertEquals("SBI 123", mills.get(0).getBankDetails1());
        assertEquals(1, shops.size());
        assertEquals("GST1", shops.get(0).getTinNumber());
    }

    @Test
    public void recordsBelongToTheUserWhoStoredThem() {
        signIn("+919876543210");
        new Shop("s1").save();
        FireBaseDBUtils.INSTANCE.logout();
        // Records live under users/<uid>, so the second user's fetchShops finds nothing from the
        // first.
        signIn("+919000000000");
        List<Shop> shops = new ArrayList<>();
        FireBaseDBUtils.INSTANCE.fetchShops(fetched -> { shops.addAll(fetched); return Unit.INSTANCE; });
        idle();
        assertTrue(shops.isEmpty());
    }

    @Test
    public void userIsUnpaidUntilThePaidFlagIsSet() {
        signIn("+919876543210");
        List<Boolean> answers = new ArrayList<>();
        // No paid node exists yet, so readOnce hands on null and isPaidUser turns it into false.
        FireBaseDBUtils.INSTANCE.isPaidUser(paid -> { answers.add(paid); return Unit.INSTANCE; });
        idle();
        userNode().child("paid").setValue(true);
        FireBaseDBUtils.INSTANCE.isPaidUser(paid -> { answers.add(paid); return Unit.INSTANCE; });
        idle();
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void anotherDevicesIdSignsThisDeviceOut() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        List<String> broadcasts = broadcasts("force logout");
        signIn("+919876543210");

        // No device id is stored yet, so this call stores "this-device", and the user stays signed
        // in without a broadcast.
        FireBaseDBUtils.INSTANCE.storeDeviceIdIfNotAvailabe();
        idle();
        assertTrue(FireBaseDBUtils.INSTANCE.isLoggedIn());
        assertTrue(broadcasts.isEmpty());

        // A different stored id makes the next call sign out and send "force logout" once.
        userNode().child("deviceId").setValue("other-device");
        FireBaseDBUtils.INSTANCE.storeDeviceIdIfNotAvailabe();
        idle();
        assertFalse(FireBaseDBUtils.INSTANCE.isLoggedIn());
        assertEquals(List.of("force logout"), broadcasts);
    }
}
