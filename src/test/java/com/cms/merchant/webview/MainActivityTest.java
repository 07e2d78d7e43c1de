/*
 * Launches MainActivity with no ShadowAppSetup config, so the shipped config is used. Checks that
 * the overlay shows the loading title with a countdown starting at 10 that drops to 9 after one
 * second, and that the start URL has been loaded.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithShippedConfigCountingDownAndLoadingTheStartUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_overlay).getVisibility());
        assertEquals(activity.getString(R.string.loading), ((TextView) activity.findViewById(R.id.loading_title)).getText().toString());
        TextView count = activity.findViewById(R.id.loading_count);
        assertEquals("10", count.getText().toString());
        // Moving the looper clock one second forward runs the countdown's next tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9", count.getText().toString());
        assertEquals("https://example.com/", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
