/*
 * Tests the shop screen and AdsManager's premium rule. newProcess clears the AdsManager and
 * AppPreferences singletons before and after each test, so no state carries over between tests.
 * homeOpensShop reads the shop intent that the home screen started within 1100 ms of launch. set
 * is a reflection helper that also swaps the billing processor in AdsManager's "bp" field, so the
 * test can record which products are asked for.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.pelnenix.smartviewmirroring._Utils.AdsManager;
import com.pelnenix.smartviewmirroring._Utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Product ids are this prefix plus "1month", "1year" or "lifetime".
     */
    static final String SKU = "com.pelnenix.smartviewmirroring.";

    /** The app's singletons start anew, as in a new process. */
    @Before
    @After
    public void newProcess() throws Exception {
        set(AdsManager.class, "instance", null, null);
        set(AppPreferences.class, "yourPreference", null, null);
    }

    /**
     * For a static field, target is null.
     */
    static void set(Class<?> type, String name, Object target, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Intent lastStarted() {
        Intent intent, last = null;
        // Drains the queue and returns the last intent, or null if nothing was started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    static ShopActivity openShop(Intent intent) {
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    static ShopActivity homeOpensShop() throws Exception {
        AppLauncher.launch();
        // After 1100 ms the home screen has opened the shop, and lastStarted returns that intent.
        AppLauncher.runFor(Duration.ofMillis(1100));
        return openShop(lastStarted());
    }

    @Test
    public void offersGoToBillingUnpaidStaysNonPremiumCloseControlCloses() throws Exception {
        ShopActivity shop = homeOpensShop();
        assertTrue(AdsManager.getInstance().premiumOfferWasShown);
        // the real library, unpaid here, noting the products asked for
        List<String> asked = new ArrayList<>();
        set(AdsManager.class, "bp", AdsManager.getInstance(), new BillingProcessor(shop, null, null) {
            @Override
            public boolean subscribe(Activity activity, String productId) {
                asked.add(productId);
                return super.subscribe(activity, productId);
            }

            @Override
            public boolean purchase(Activity activity, String productId) {
                asked.add(productId);
                return super.purchase(activity, productId);
            }
        });
        shop.findViewById(R.id.btn_monthly).performClick();
        shop.findViewById(R.id.btn_yearly).performClick();
        shop.findViewById(R.id.btn_lifetime).performClick();
        AppLauncher.runFor(Duration.ofMillis(500));
        // The ids must come in click order: monthly, yearly, lifetime.
        assertEquals(List.of(SKU + "1month", SKU + "1year", SKU + "lifetime"), asked);
        assertFalse(AdsManager.getInstance().isPremium(shop));
        assertFalse(shop.isFinishing());
        shop.findViewById(R.id.iv_close).performClick();
        assertTrue(shop.isFinishing());
        assertTrue(AdsManager.getInstance().premiumOfferWasClosed);
    }

    @Test
    public void purchaseMadeClosesShopAndLifetimeMakesPremium() throws Exception {
        ShopActivity shop = homeOpensShop();
        // test code alone plays the store: the lifetime product is reported bought
        AdsManager.getInstance().onProductPurchased(SKU + "lifetime", null);
        AppLauncher.runFor(Duration.ofMillis(100));
        assertTrue(shop.isFinishing());
        assertTrue(AdsManager.getInstance().isPremium(shop));
    }

    @Test
    public void premiumGateOpensShopWithAdExtraAndCloseFinishesIt() throws Exception {
        Activity home = AppLauncher.launch();
        AppLauncher.runFor(Duration.ofMillis(100));
        Intent intent = SettingsTest.click(home.findViewById(R.id.widiBtn));
        // The shop opened by the premium gate carries showad set to true.
        assertTrue(intent.getBooleanExtra("showad", false));
        ShopActivity shop = openShop(intent);
        shop.findViewById(R.id.iv_close).performClick();
        AppLauncher.runFor(Duration.ofMillis(100));
        assertTrue(shop.isFinishing());
    }

    /** isPremium: the stored flag, or a subscription in the billing library's purchase cache. */
    @Test
    public void premiumRule() throws Exception {
        Activity home = AppLauncher.launch();
        AdsManager ads = AdsManager.getInstance();
        // With no cached subscription, the stored flag alone decides.
        PreferencesHelper.getInstance().setValue("removeads", true);
        assertTrue(ads.isPremium(home));
        PreferencesHelper.getInstance().setValue("removeads", false);
        assertFalse(ads.isPremium(home));
        // test code alone writes a monthly subscription into the library's own cache
        String cache = home.getPackageName() + "_preferences.subscriptions.cache.v2_6";
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putString(cache, SKU + "1month>>>>>{}>>>>>signature").putString(cache + ".version", "1").commit();
        // The cached monthly subscription alone makes the user premium, with the flag false.
        assertTrue(ads.isPremium(home));
    }
}
