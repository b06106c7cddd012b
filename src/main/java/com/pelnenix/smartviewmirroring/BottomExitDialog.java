/*
 * Shows a bottom sheet that offers to leave the app, with a slot filled by a com.facebook.ads
 * native ad. The constructor inflates the layout and makes both the exit button and back press
 * finish the owning activity, then starts an ad load. When the load callback fires for the current
 * ad, inflateAd builds the ad view into the container and registers it for clicks. The ad lives in
 * a static field shared by every instance, so a newer dialog replaces the ad an older one is still
 * waiting for.
 */
package com.pelnenix.smartviewmirroring;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class BottomExitDialog extends BottomSheetDialog {
    /**
     * Static and overwritten by each LOADNativeAd call; getNativeAdmain hands out whichever ad was
     * created last.
     */
    private static NativeAd nativeAdmain;
    private LinearLayout adViewmain;
    private Activity activity;
    private Button exitBtn;

    public BottomExitDialog(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        View view = getLayoutInflater().inflate(R.layout.bottom_exit_dialog_layout, null);
        this.exitBtn = view.findViewById(R.id.btn_exit);
        setCancelable(true);
        this.exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomExitDialog.this.activity.finish();
            }
        });
        setContentView(view);
        // Must run after setContentView, because the dialog's findViewById searches only the
        // content view and would return null before it.
        LOADNativeAd(findViewById(R.id.native_ad_containerexit), context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super dismisses the sheet, then the activity itself is finished, so back here leaves the
        // screen rather than just closing the dialog.
        this.activity.finish();
    }

    public static NativeAd getNativeAdmain() {
        return nativeAdmain;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    public void LOADNativeAd(final NativeAdLayout nativeAdLayout, final Context context) {
        nativeAdmain = new NativeAd(context, "YOUR_PLACEMENT_ID");
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load shows no ad.
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops callbacks from an ad that a later load has replaced in the static field,
                // so a stale ad is never inflated.
                if (BottomExitDialog.nativeAdmain == null || BottomExitDialog.nativeAdmain != ad) {
                    return;
                }
                inflateAd(nativeAdmain, nativeAdLayout, context);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };
        nativeAdmain.loadAd(nativeAdmain.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    private void inflateAd(NativeAd nativeAd, NativeAdLayout nativeAdLayout, Context context) {
        // Clears any earlier view registration before new views are bound to the same ad.
        nativeAd.unregisterView();
        this.adViewmain = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fb_native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(this.adViewmain);
        // Looked up through the dialog, not adViewmain, so the container only has to exist
        // somewhere in the dialog's content once adViewmain is added.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        MediaView nativeAdIcon = this.adViewmain.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = this.adViewmain.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = this.adViewmain.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = this.adViewmain.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = this.adViewmain.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = this.adViewmain.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = this.adViewmain.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space when there is no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call-to-action are clickable; the media and icon views are passed
        // separately for the ad to fill.
        nativeAd.registerViewForInteraction(this.adViewmain, nativeAdMedia, nativeAdIcon, clickableViews);
    }
}
