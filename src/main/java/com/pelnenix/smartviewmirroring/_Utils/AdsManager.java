/*
 * Keeps one shared billing helper for the app's premium purchases and reports purchase state to
 * the rest of the app. init creates and starts a BillingProcessor, and that processor's callbacks
 * come back to this same object. Purchases then raise the CHECK_PREMIUM and CLOSE_PREMIUM
 * broadcasts through the context given to init. isPremium answers from a stored remove-ads flag,
 * from either subscription product, or from a stored lifetime flag, and starts billing on demand.
 * Purchase clicks and completions are also reported to MyTracker.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.my.tracker.MyTracker;
import com.pelnenix.smartviewmirroring.PreferencesHelper;

public class AdsManager implements BillingProcessor.IBillingHandler {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile AdsManager instance;
    private Context context;
    public boolean adsIsReady = false;
    public boolean needReloadAds = false;
    public boolean premiumOfferWasClosed = false;
    public boolean premiumOfferWasShown = false;
    private BillingProcessor bp;

    /**
     * Checks once without the lock and again inside it, so only the first caller creates the
     * instance.
     */
    public static AdsManager getInstance() {
        AdsManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AdsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdsManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Must run before checkPurchases, which uses bp directly; until then getBP returns null and
     * the purchase methods only record the click.
     */
    public void init(Context context){
        this.context = context;

        bp = new BillingProcessor(context, null, this);
        bp.initialize();
    }

    public boolean checkPurchases(){
        boolean purch = bp.loadOwnedPurchasesFromGoogle();
        return purch;
    }

    /**
     * A true removeads preference wins without touching billing. Otherwise bp is created from the
     * given context if it is missing, and either subscription product or the stored lifetime flag
     * makes the user premium.
     */
    public boolean isPremium(Context context){

        if(PreferencesHelper.getInstance().getBooleanValue("removeads", false)){
            return true;
        }else {
            if (bp == null) {
                init(context);
            }

            return bp.isSubscribed("com.pelnenix.smartviewmirroring.1month") || bp.isSubscribed("com.pelnenix.smartviewmirroring.1year") || AppPreferences.getInstance(context).getBoolean("isLifetimePremium");

        }
    }

    public BillingProcessor getBP(){
        return bp;
    }

    public void makeSubscription(Activity activity, String SKU){
        trackSubscriptionClicked();
        if(bp != null){
            bp.subscribe(activity, SKU);
        }
    }

    public void makePurchase(Activity activity, String SKU){
        trackLifetimeClicked();
        if(bp != null){
            bp.purchase(activity, SKU);
        }
    }

    /**
     * Sends nothing when init has not stored a context; any failure while sending is swallowed.
     */
    public void checkPremium(){
        try{
            if(context != null) {
                Intent intentCheckPremium = new Intent("CHECK_PREMIUM");
                context.sendBroadcast(intentCheckPremium);
            }
        }catch (Exception e){

        }
    }

    public void closePremium(){
        try{
            if(context != null) {
                Intent intentCheckPremium = new Intent("CLOSE_PREMIUM");
                context.sendBroadcast(intentCheckPremium);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only the lifetime product is stored locally, so isPremium can report it from
        // preferences; any other product counts as a subscription.
        if(productId.equals("com.pelnenix.smartviewmirroring.lifetime")){
            trackLifetimeCompleted();
            AppPreferences.getInstance(context).saveData("isLifetimePremium", true);
        }else{
            trackSubscriptionCompleted();
        }
        // Listeners are asked to recheck premium state first, then to close the premium offer.
        checkPremium();
        closePremium();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        checkPremium();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        // Owned purchases are reloaded from Google only when subscription updates are supported;
        // BILLING_INIT is then broadcast, and a send failure is swallowed.
        if(bp != null) {
            if (bp.isSubscriptionUpdateSupported()) {
                bp.loadOwnedPurchasesFromGoogle();
            }
            try{
                if(context != null)context.sendBroadcast(new Intent("BILLING_INIT"));
            }catch (Exception e){

            }
        }

    }


    /**
     * Each tracking method flushes right after its event instead of leaving it queued.
     */
    public void trackSubscriptionClicked(){
        MyTracker.trackEvent("subscriptionSelected");
        MyTracker.flush();
    }

    public void trackSubscriptionCompleted(){
        MyTracker.trackEvent("subscriptionCompleted");
        MyTracker.flush();
    }

    public void trackLifetimeClicked(){
        MyTracker.trackEvent("lifetimeSelected");
        MyTracker.flush();
    }

    public void trackLifetimeCompleted(){
        MyTracker.trackEvent("lifetimeCompleted");
        MyTracker.flush();
    }
}
