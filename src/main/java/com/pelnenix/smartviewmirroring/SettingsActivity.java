/*
 * Settings screen that sends taps on its rows to rating, sharing, contact mail, the shop, the FAQ,
 * a privacy text and purchase handling. On creation it reads the stored ad-free flag, starts the
 * billing library, binds to the Play Store billing service and then wires the views. The
 * remove-ads row is hidden only when the stored flag is already true. Billing callbacks run
 * CheckPlanActive, which writes the subscription result back to that same preference. Row taps
 * pass a shared one-second debounce, and the rating popup passes the chosen star count through
 * sel_rate to rate_click after a short delay.
 */
package com.pelnenix.smartviewmirroring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the click listener itself, so FINDID registers this activity on every row and onClick
 * dispatches on the view id.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    LinearLayout ll_rateus, ll_shareapp, ll_contactus, ll_faq, ll_removeads, ll_privacy, ll_restore;
    View v_removeads;
    ImageView iv_back;
    TextView tv_vestion;
    Dialog dialog;
    /**
     * Star count chosen in the rating popup, from 1 to 5; it stays 0 until a star is tapped, and
     * rate_click does nothing while it is 0.
     */
    private int sel_rate;
    Handler handler;
    private BillingProcessor bp;
    /**
     * Set only by onBillingInitialized; CheckPlanActive skips its check until this is true.
     */
    boolean readyToPurchase;
    /**
     * Mirrors the "removeads" preference; onCreate reads it first, and CheckPlanActive refreshes
     * it.
     */
    boolean isAdFree = false;
    IInAppBillingService mService;
    /**
     * Elapsed-realtime timestamp of the last accepted tap, and the gap in milliseconds that
     * onClick requires before it accepts the next one.
     */
    private long lastClickTime = 0,MIN_CLICK_INTERVAL=1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // Read before billing starts, so the rows hidden below depend on a value stored earlier;
        // later billing callbacks update the preference but do not change the visibility of these
        // rows.
        isAdFree = PreferencesHelper.getInstance().getBooleanValue("removeads", false);
        initBuy();
        FINDID();
        if (isAdFree) {
            v_removeads.setVisibility(View.GONE);
            ll_removeads.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the billing service interface while the binding is connected and sets it back to null
     * when the service disconnects.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Binds to the Play Store billing service and builds the billing processor; the processor's
     * callbacks feed CheckPlanActive once billing is ready or history is restored.
     */
    private void initBuy() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // When billing is not available this only logs; setup still goes on and the processor is
        // created anyway.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.e("Error Billing","Not");
        }

        // Only the initialized and history-restored callbacks act; purchase and error callbacks
        // are empty, so a purchase made here does not update the ad-free flag by itself.
        bp = new BillingProcessor(this, Constant.LICENSE_KEY, Constant.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
                CheckPlanActive();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {


            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                CheckPlanActive();
            }
        });
        bp.initialize();
        bp.loadOwnedPurchasesFromGoogle();
    }
    /**
     * Reloads owned purchases and stores whether a plan is active. It does nothing when the
     * "checkSubscription" preference is false (it defaults to true) or before initialization.
     * Example: with only the 1month subscription active, "removeads" becomes true; with none
     * active, it is reset to false.
     */
    private void CheckPlanActive() {
        if (!PreferencesHelper.getInstance().getBooleanValue("checkSubscription", true))
            return;
        if (readyToPurchase) {
            bp.loadOwnedPurchasesFromGoogle();
            // Any one of the three product ids is enough to count as ad-free.
            if (bp.isSubscribed("com.pelnenix.smartviewmirroring.lifetime") || bp.isSubscribed("com.pelnenix.smartviewmirroring.1month") || bp.isSubscribed("com.pelnenix.smartviewmirroring.1year")) {

                PreferencesHelper.getInstance().setValue("removeads", true);
            } else {
                PreferencesHelper.getInstance().setValue("removeads", false);
            }
            isAdFree = PreferencesHelper.getInstance().getBooleanValue("removeads", false);
        }
    }
    /**
     * Looks up every row, registers this activity as their click listener and shows the installed
     * version name; a failed package lookup leaves the version text unchanged.
     */
    private void FINDID() {
        tv_vestion = findViewById(R.id.tv_vestion);
        ll_rateus = findViewById(R.id.ll_rateus);
        ll_shareapp = findViewById(R.id.ll_shareapp);
        ll_contactus = findViewById(R.id.ll_contactus);
        ll_removeads = findViewById(R.id.ll_removeads);
        ll_privacy = findViewById(R.id.ll_privacy);
        iv_back = findViewById(R.id.iv_back);
        ll_restore = findViewById(R.id.ll_restore);
        ll_faq = findViewById(R.id.ll_faq);
        v_removeads = findViewById(R.id.v_removeads);
        ll_rateus.setOnClickListener(this);
        ll_shareapp.setOnClickListener(this);
        ll_contactus.setOnClickListener(this);
        ll_removeads.setOnClickListener(this);
        ll_privacy.setOnClickListener(this);
        ll_faq.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_restore.setOnClickListener(this);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_vestion.setText("VERSION:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        // Debounce: with a tap accepted at 5000 ms, a tap at 5600 ms is ignored (600 < 1000) and a
        // tap at 6100 ms is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL){
            return;
        }
        // The timestamp is updated before dispatch, so a slow handler still blocks repeat taps for
        // the full interval.
        lastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_restore:
                // Guards against a tap arriving before initBuy has created the processor.
                if (bp!=null){
                    Restorepurchase();
                }
                break;
            case R.id.ll_rateus:
               Show_rateus_popup();
                break;
            case R.id.ll_shareapp:
                // Any exception from building or starting the share chooser is swallowed, so a
                // failure leaves the tap with no visible effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    // The share text is the localized download line, a blank line, then the store
                    // link for this package.
                    String shareMessage = "\n" + (getResources().getString(R.string.download_this)) + "\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.pelnenix.smartviewmirroring\n\n";
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                }
                break;
            case R.id.ll_contactus:
                Send_Contactus_mail();
                break;
            case R.id.ll_removeads:
                Intent in = new Intent(this, ShopActivity.class);
                startActivity(in);
                break;
            case R.id.ll_faq:
                Intent in1 = new Intent(this, FaqActivity.class);
                startActivity(in1);
                break;
            case R.id.ll_privacy:
                privacyDialog();
                break;
        }
    }

    /**
     * Tries the yearly, monthly and lifetime ids in that order and stops at the first id for which
     * consumePurchase returns true; the toast names that plan, or reports that nothing was found
     * when all three return false.
     */
    private void Restorepurchase() {
        boolean success = bp.consumePurchase("com.pelnenix.smartviewmirroring.1year");
        if (success){
            Toast.makeText(this,"Yearly purchase resume successfully.",Toast.LENGTH_SHORT).show();
        }
        else {
            boolean success1 = bp.consumePurchase("com.pelnenix.smartviewmirroring.1month");
            if (success1){
                Toast.makeText(this,"Monthly purchase resume successfully.",Toast.LENGTH_SHORT).show();
            }
            else {
                boolean success2 = bp.consumePurchase("com.pelnenix.smartviewmirroring.lifetime");
                if (success2){
                    Toast.makeText(this,"Onetime purchase resume successfully.",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this,"No previous purchase were found.",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the star-rating popup; it is not cancelable, so only the cancel icon or a star tap
     * closes it.
     */
    public void Show_rateus_popup() {
        // Stored in the field so rate_click can dismiss this popup after the delayed callback.
        dialog = new Dialog(SettingsActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pop_rateus);
        final ImageView iv_star_1 = dialog.findViewById(R.id.iv_star_1);
        final ImageView iv_star_2 = dialog.findViewById(R.id.iv_star_2);
        final ImageView iv_star_3 = dialog.findViewById(R.id.iv_star_3);
        final ImageView iv_star_4 = dialog.findViewById(R.id.iv_star_4);
        final ImageView iv_star_5 = dialog.findViewById(R.id.iv_star_5);
        final LinearLayout ratinglayout = dialog.findViewById(R.id.ratinglayout);
        GifImageView ratingGIF = dialog.findViewById(R.id.ratingGIF);
        ratingGIF.setImageResource(R.drawable.stars);
        ImageView cancelIMG = dialog.findViewById(R.id.cancelIMG);
        cancelIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ratinglayout.setVisibility(View.VISIBLE);
        // All five stars start as the empty icon every time the popup opens.
        iv_star_1.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_2.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
        // Each star fills itself and every star before it and empties the rest. For example, star
        // 3 fills 1 to 3, empties 4 and 5 and sets sel_rate to 3. It then runs rate_click 200 ms
        // later, so the filled stars show before the popup closes.
        iv_star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 1;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200L);
            }
        });
        iv_star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 2;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200L);
            }
        });
        iv_star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 3;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200L);
            }
        });
        iv_star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 4;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200L);
            }
        });
        iv_star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_5.setBackgroundResource(R.drawable.fill_rating_third_icon);
                sel_rate = 5;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200L);
            }
        });
        dialog.show();
    }
    /**
     * Closes the rating popup and acts on sel_rate: 1 to 4 opens the contact dialog, and 5 shows
     * the thank-you toast and opens the web store page for this package.
     */
    public void rate_click() {
        if (sel_rate != 0) {
            dialog.dismiss();
            if (sel_rate < 5) {
                Show_Contactus_dialog();
            } else if (sel_rate == 5) {
                Toast.makeText(this,getString(R.string.ratingMessage),Toast.LENGTH_SHORT).show();
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName())));
            } else {
                final String appPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            }
        }
    }

    /**
     * The local dialog shadows the field, so the field still refers to the rating popup while this
     * one is open.
     */
    public void Show_Contactus_dialog() {
        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.contact_popup_dialog);
        LinearLayout l_ok = dialog.findViewById(R.id.l_ok);
        // Dismisses before opening the mail chooser, so the dialog is not left behind the chosen
        // mail app.
        l_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Send_Contactus_mail();
            }
        });
        dialog.show();
    }

    private void Send_Contactus_mail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, with the
        // subject and body prefilled.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Contact Message here");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }
    /**
     * Shows a dialog whose text is loaded from the privacy.txt asset on a worker thread; the
     * dialog opens at once and the text appears when loading finishes.
     */
    private void privacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog privacyDialogs = null;
        View dialogView = inflater.inflate(R.layout.privacy_dialog, null);
        builder.setView(dialogView);
        final TextView privacyData = dialogView.findViewById(R.id.privacyData);
        // Filled only by the worker thread and read only in the runnable that thread posts
        // afterwards, so the reader sees the completed text.
        final StringBuilder buf = new StringBuilder();
        // Read the privacy text in the background and show it on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in =
                            new BufferedReader(new InputStreamReader(getAssets().open("privacy.txt")));
                    String str;

                    // Lines are joined with no separator, so any line breaks in the shown text
                    // must come from HTML tags in the asset.
                    while ((str = in.readLine()) != null) {
                        buf.append(str);
                    }

                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Posted to the main looper because the TextView may only be changed on the UI
                // thread.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        privacyData.setText(Html.fromHtml(buf.toString().trim()));
                    }
                });
            }
        }).start();
        try {
            privacyDialogs = builder.create();
            privacyDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView ok = dialogView.findViewById(R.id.privacyButton);
        // The dialog was created just above and not yet shown, so this normally takes the branch
        // that shows it.
        if (privacyDialogs != null && privacyDialogs.isShowing()) {
            privacyDialogs.dismiss();
        } else {
            privacyDialogs.show();
        }
        final AlertDialog finalPrivacyDialog = privacyDialogs;
        // The OK button closes the dialog through the final copy of the reference, which the
        // anonymous listener requires.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalPrivacyDialog.dismiss();
            }
        });
    }
}
