/*
 * Tests the settings screen and the FAQ screen, both reached from the home screen. click is the
 * shared way in and is also used by ShopTest: it waits out the click guard, empties the queue of
 * started activities, clicks, runs the looper and returns the last activity started. chosen
 * flattens a chooser's wrapped intent into "action data text", so a test can check it with
 * contains.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks after the 1000 ms click guard, lets the looper run, returns the last activity started. */
    static Intent click(View view) {
        AppLauncher.runFor(Duration.ofMillis(1000));
        // Empties the queue so that the result holds only what this click started.
        ShopTest.lastStarted();
        view.performClick();
        AppLauncher.runFor(Duration.ofMillis(300));
        // Null when the click starts no activity.
        return ShopTest.lastStarted();
    }

    static SettingsActivity openSettings() throws Exception {
        Activity home = AppLauncher.launch();
        Intent intent = click(home.findViewById(R.id.rl_settings));
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static String chosen(Intent chooser) {
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A SENDTO action is "android.intent.action.SENDTO", so with mailto data the string
        // contains "SENDTO mailto:".
        return intent.getAction() + " " + intent.getData() + " " + intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("VERSION:1.0", ((TextView) settings.findViewById(R.id.tv_vestion)).getText().toString());

        click(settings.findViewById(R.id.ll_privacy));
        TextView privacy = ShadowDialog.getLatestDialog().findViewById(R.id.privacyData);
        // The policy text is empty at first, so the test polls in 50 ms steps for up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (privacy.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            AppLauncher.runFor(Duration.ofMillis(50));
        }
        assertTrue(privacy.getText().toString().startsWith("Privacy Policy"));
        ShadowDialog.getLatestDialog().findViewById(R.id.privacyButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(settings.findViewById(R.id.ll_restore));
        assertEquals("No previous purchase were found.", ShadowToast.getTextOfLatestToast());
        // The share chooser's text must carry the Play Store link.
        assertTrue(chosen(click(settings.findViewById(R.id.ll_shareapp))).contains("play.google.com/store"));
        assertTrue(chosen(click(settings.findViewById(R.id.ll_contactus))).contains("SENDTO mailto:"));
        assertEquals(ShopActivity.class.getName(),
                click(settings.findViewById(R.id.ll_removeads)).getComponent().getClassName());
        assertEquals(FaqActivity.class.getName(), click(settings.findViewById(R.id.ll_faq)).getComponent().getClassName());
        click(settings.findViewById(R.id.ll_rateus));
        Dialog rating = ShadowDialog.getLatestDialog();
        // The four-star choice closes the rating dialog within 200 ms and opens another dialog,
        // whose OK opens an email chooser.
        rating.findViewById(R.id.iv_star_4).performClick();
        AppLauncher.runFor(Duration.ofMillis(200));
        assertFalse(rating.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.l_ok).performClick();
        assertTrue(chosen(ShopTest.lastStarted()).contains("SENDTO mailto:"));
        click(settings.findViewById(R.id.iv_back));
        // Back finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void faqEntriesOpenAndCloseAndContactOpensEmailChooser() throws Exception {
        SettingsActivity settings = openSettings();
        Intent intent = click(settings.findViewById(R.id.ll_faq));
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        AppLauncher.runFor(Duration.ofMillis(100));
        RecyclerView list = faq.findViewById(R.id.recycler);
        // The FAQ list holds 12 entries.
        assertEquals(12, list.getAdapter().getItemCount());
        View entry = list.getChildAt(0);
        View answer = entry.findViewById(R.id.layout_answer);
        // A click toggles the answer: shown, then hidden, then shown again.
        entry.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        entry.performClick();
        assertEquals(View.GONE, answer.getVisibility());
        entry.performClick();
        // Rebinding the expanded holder to entry 5 must hide the answer, so that an expanded state
        // does not follow a recycled view.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(entry), 5); // recycled for another entry
        assertEquals(View.GONE, answer.getVisibility());
        assertTrue(chosen(click(faq.findViewById(R.id.ll_contactus))).contains("SENDTO mailto:"));
    }
}
