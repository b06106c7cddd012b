/*
 * The buttons hand the chosen product to AdsManager, and the billing result comes back through
 * onActivityResult. The screen closes by one of three paths, each ending in finish: the
 * CLOSE_PREMIUM receiver, the close control when no interstitial is ready, or the dismissal of a
 * shown interstitial. The shown and closed flags it sets live on the shared AdsManager instance.
 */
package com.pelnenix.smartviewmirroring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pelnenix.smartviewmirroring._Utils.AdsManager;

/**
 * The premium offer: monthly and yearly subscriptions and the lifetime purchase through
 * AdsManager. It closes on its close control and on the CLOSE_PREMIUM broadcast that AdsManager
 * sends once a purchase is made. Opened from a premium gate with "showad", closing it shows the
 * interstitial ad whose placement is the string resource "target", when one has loaded.
 */
public class ShopActivity extends AppCompatActivity implements View.OnClickListener {
    private InterstitialAd interstitialAd;

    /**
     * Finishes on any CLOSE_PREMIUM broadcast and stays registered from onCreate until onDestroy.
     */
    private final BroadcastReceiver closePremium = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        findViewById(R.id.btn_monthly).setOnClickListener(this);
        findViewById(R.id.btn_yearly).setOnClickListener(this);
        findViewById(R.id.btn_lifetime).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // Not exported, so only broadcasts sent by this app reach it.
        registerReceiver(closePremium, new IntentFilter("CLOSE_PREMIUM"), Context.RECEIVER_NOT_EXPORTED);
        // Recorded on AdsManager as soon as the screen is created, before the user picks anything.
        AdsManager.getInstance().premiumOfferWasShown = true;
        if (getIntent().getBooleanExtra("showad", false)) {
            loadInterstitialAd(getString(getIntent().getIntExtra("target", 0)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_monthly:
                AdsManager.getInstance().makeSubscription(this, "com.pelnenix.smartviewmirroring.1month");
                break;
            case R.id.btn_yearly:
                AdsManager.getInstance().makeSubscription(this, "com.pelnenix.smartviewmirroring.1year");
                break;
            case R.id.btn_lifetime:
                AdsManager.getInstance().makePurchase(this, "com.pelnenix.smartviewmirroring.lifetime");
                break;
            case R.id.iv_close:
                // Set before the branch, so it is recorded whether the ad shows or the screen
                // closes at once.
                AdsManager.getInstance().premiumOfferWasClosed = true;
                // interstitialAd is null unless the screen was opened with showad. With no loaded
                // ad the screen closes now; otherwise finish waits for onInterstitialDismissed.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
        }
    }

    /** The billing flow answers here; BillingProcessor turns its result into onProductPurchased. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for results that do not come from the billing flow,
        // and only those reach the default handling.
        if (!AdsManager.getInstance().getBP().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadInterstitialAd(String placementId) {
        // Uses the application context, so the ad does not keep this activity alive.
        interstitialAd = new InterstitialAd(getApplicationContext(), placementId);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Completes the close that started on the close control.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(closePremium);
    }
}
