/*
 * Drives the browser's favourite star and its visit history, and the HistoryActivity list that
 * both menu items open. openList clicks a menu item, builds the activity from the intent the
 * browser started and lets it settle for 100 ms. urls joins the link text of each laid-out row
 * with a trailing semicolon, so an empty list gives an empty string. Opening the browser and
 * loading pages come from BrowserTest's helpers.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Browser menu -> History or Favorites: the list screen it starts. */
    static HistoryActivity openList(BrowserActivity browser, int menuItem) {
        // The browser only records the intent; the list activity is created by hand from it on the
        // next lines.
        shadowOf(browser).clickMenuItem(menuItem);
        Intent list = shadowOf(browser).getNextStartedActivity();
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, list).setup().get();
        AppLauncher.runFor(Duration.ofMillis(100));
        return screen;
    }

    static RecyclerView rows(HistoryActivity screen) {
        return screen.findViewById(R.id.rv_history);
    }

    static String urls(HistoryActivity screen) {
        StringBuilder out = new StringBuilder();
        // Only rows currently attached as children are read, which covers the short lists used
        // here.
        for (int i = 0; i < rows(screen).getChildCount(); i++)
            out.append(((TextView) rows(screen).getChildAt(i).findViewById(R.id.link)).getText()).append(';');
        return out.toString();
    }

    @Test
    public void starringTogglesFavoritesAndVisitsFillHistory() throws Exception {
        BrowserActivity browser = BrowserTest.openBrowser(true);
        browser.urlEditText.setText("https://example.com/a");
        browser.btnGo.performClick();
        BrowserTest.pageLoads();
        // The star toggles: the first click adds the current page to favorites and the second, two
        // lines down, removes it.
        browser.findViewById(R.id.lll_favoris).performClick();
        assertEquals("https://example.com/a;", urls(openList(browser, R.id.favorites)));
        browser.findViewById(R.id.lll_favoris).performClick();
        assertEquals("", urls(openList(browser, R.id.favorites)));

        // Loads page b, which lands in history after a.
        BrowserTest.visit("https://example.com/b");
        browser.findViewById(R.id.lll_favoris).performClick();
        assertEquals("https://example.com/b;", urls(openList(browser, R.id.favorites)));
        HistoryActivity history = openList(browser, R.id.history);
        // History lists visits in the order they were made, and removing a from favorites did not
        // remove it from history.
        assertEquals("https://example.com/a;https://example.com/b;", urls(history));
        // a row opens its page in the browser, which the list returns to
        rows(history).getChildAt(0).findViewById(R.id.link_layout).performClick();
        assertEquals("https://example.com/a", shadowOf(BrowserActivity.webView).getLastLoadedUrl());
        assertTrue(history.isFinishing());

        history = openList(browser, R.id.history);
        // Deletes the second row, b; the 500 ms wait lets the removal reach the list before it is
        // read.
        rows(history).getChildAt(1).findViewById(R.id.delete_layout).performClick();
        AppLauncher.runFor(Duration.ofMillis(500));
        assertEquals("https://example.com/a;", urls(history));
        // A freshly opened list shows the deletion too, so it was stored and not only removed from
        // the screen.
        assertEquals("https://example.com/a;", urls(openList(browser, R.id.history)));
    }
}
