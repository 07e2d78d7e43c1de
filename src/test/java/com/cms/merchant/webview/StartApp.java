package com.cms.merchant.webview;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would (CmsApplication, then MainActivity with the shipped channel
 * config) and prints what the screen then shows. Not part of the test run: the README's start
 * command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("top bar mode:   " + activity.chromeUi.barMode);
        System.out.println("logo alignment: " + activity.chromeUi.logoAlign + " (drawer " + activity.config.drawerAlign + ")");
        System.out.println("overlay:        " + text(activity.findViewById(R.id.loading_title)) + " " + text(activity.findViewById(R.id.loading_count)));
        System.out.println("bottom bar:     " + labels(activity.findViewById(R.id.bottom_bar)));
        System.out.println("drawer:         " + labels(activity.findViewById(R.id.drawer_panel)));
        System.out.println("loading URL:    " + shadowOf(activity.webView).getLastLoadedUrl());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The last text of each row: a bottom bar cell or drawer item shows its icon, then its label. */
    private static List<String> labels(ViewGroup rows) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            labels.add(text(row.getChildAt(row.getChildCount() - 1)));
        }
        return labels;
    }
}
