/*
 * Opens MainActivity signed out and checks that its ViewPager titles the first two pages Shops and
 * Mills and that it starts LoginActivity.
 */
package com.sa30.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import com.sa30.office.HomeScreen.MainActivity;
import com.sa30.office.Login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsShopsThenMillsAndOpensLoginWhenSignedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Shops", pager.getAdapter().getPageTitle(0));
        assertEquals("Mills", pager.getAdapter().getPageTitle(1));
        // The shadow records the intent MainActivity started; its component class name identifies
        // the screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
