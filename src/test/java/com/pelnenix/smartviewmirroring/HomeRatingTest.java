/*
 * Covers two home-screen buttons. In the rate-us dialog, the chosen star fills that many stars;
 * fewer than five then opens a contact dialog and five opens the app's store page. The no-ads
 * toggle flips the AdsManager premium flag and hides or shows the native ad container. Time is
 * advanced with AppLauncher.runFor, because the rating dialog closes after a delay and the toggle
 * ignores clicks that come too soon after the last one it accepted.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelnenix.smartviewmirroring._Utils.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeRatingTest {

    /**
     * Clicks star number star, from 1 to 5, and checks that every star up to it shows the filled
     * drawable and the rest the empty one; e.g. star 3 fills indices 0 to 2. The dialog must then
     * close itself within 200 ms, and it is returned for comparison.
     */
    static Dialog rate(Activity home, int star) {
        SettingsTest.click(home.findViewById(R.id.btn_rateus));
        Dialog rating = ShadowDialog.getLatestDialog();
        int[] stars = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5};
        // star - 1 turns the 1-based star into an array index, so 0 or 6 would throw.
        rating.findViewById(stars[star - 1]).performClick();
        for (int i = 0; i < 5; i++) {
            int filled = shadowOf(rating.findViewById(stars[i]).getBackground()).getCreatedFromResId();
            assertEquals(i < star ? R.drawable.fill_rating_third_icon : R.drawable.ic_star_icon_third, filled);
        }
        AppLauncher.runFor(Duration.ofMillis(200));
        assertFalse(rating.isShowing());
        return rating;
    }

    @Test
    public void starsBelowFiveOpenContactFiveOpensStoreCloseIconCloses() throws Exception {
        Activity home = AppLauncher.launch();
        Dialog rating = rate(home, 3);
        // A different dialog, the contact one, is now showing.
        assertTrue(ShadowDialog.getLatestDialog() != rating && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.l_ok).performClick();
        // Its OK button opens a chooser rather than one fixed app.
        assertEquals(Intent.ACTION_CHOOSER, ShopTest.lastStarted().getAction());

        // Five stars skips the contact dialog and gives a thank-you toast plus a view of the store
        // page.
        rate(home, 5);
        assertEquals("Thank you for rating us!", ShadowToast.getTextOfLatestToast());
        assertEquals("http://play.google.com/store/apps/details?id=com.pelnenix.smartviewmirroring",
                ShopTest.lastStarted().getDataString());

        // Opened again and closed with its cancel icon, without choosing any star.
        SettingsTest.click(home.findViewById(R.id.btn_rateus));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelIMG).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The toggle flips "removeads", and a click within 1000 ms of the last one is ignored. */
    @Test
    public void noAdsToggleFlipsFlagAndAdContainerAndIgnoresQuickClicks() throws Exception {
        Activity home = AppLauncher.launch();
        View toggle = home.findViewById(R.id.btn_no_ad);
        View ads = home.findViewById(R.id.native_ad_containerhome);
        // After this click premium is off; the next click comes 1000 ms later.
        toggle.performClick();
        assertFalse(AdsManager.getInstance().isPremium(home));
        AppLauncher.runFor(Duration.ofMillis(1000));
        // Exactly 1000 ms after the last accepted click is not within the ignore window, so
        // premium turns on and the ads hide.
        toggle.performClick();
        assertEquals("Set isAdFree to true", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(AdsManager.getInstance().isPremium(home));
        AppLauncher.runFor(Duration.ofMillis(500));
        // Only 500 ms after the last accepted click, so this click is ignored and premium stays
        // on.
        toggle.performClick();
        assertTrue(AdsManager.getInstance().isPremium(home));
        AppLauncher.runFor(Duration.ofMillis(500));
        // 500 ms more makes 1000 ms since the last accepted click, so this click flips premium
        // back off and the ads reappear; the ignored click did not restart the window.
        toggle.performClick();
        assertEquals("Set isAdFree to false", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertFalse(AdsManager.getInstance().isPremium(home));
    }
}
