/*
 * Process-wide setup shared by CmsApplication and MainActivity: the prewarmed WebView slot, the
 * channel config read from the app's assets, colour parsing with a fallback, and the WebView
 * settings every channel page needs.
 */
package core;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.webview.support.BottomBarMode;
import app.webview.support.ChannelConfig;
import app.webview.support.DrawerAlign;
import app.webview.support.ListItem;
import app.webview.support.TextAlignment;
import app.webview.support.TopBarMode;

public final class AppSetup {
    /** The asset that holds the channel config. */
    public static final String CONFIG_ASSET = "channel.json";

    /**
     * A WebView that CmsApplication built ahead of the first activity (TaskRunnable kind 1), or
     * null. MainActivity.onCreate takes it and clears the slot.
     */
    public static WebView prewarmedWebView;
    /**
     * Set once an activity has looked for the prewarmed WebView, so a prewarm that runs later does
     * not build one that nobody takes.
     */
    public static boolean prewarmConsumed;

    private AppSetup() {
    }

    /**
     * Reads assets/channel.json. Keys are ChannelConfig's property names; startUrl and primaryHost
     * must be present, any other key may be left out (lists empty, flags false, strings "", topBarMode
     * TOPBAR, logoAlign LEFT, drawerAlign and bottomBarMode NONE). Enums are given by name, and items
     * as objects {label, url, icon, target, hidden}. A missing asset, bad JSON, a missing required
     * key or an unknown enum name gives null, which MainActivity shows as not configured.
     */
    public static ChannelConfig loadConfig(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            return new ChannelConfig(
                    json.optString("apkName", ""),
                    json.getString("startUrl"),
                    json.optString("merchantId", ""),
                    json.getString("primaryHost"),
                    json.optBoolean("rescueSupported", false),
                    stringList(json.optJSONArray("fallbackBaseUrls")),
                    json.optString("reachabilityMagic", ""),
                    json.optBoolean("bridgeInNormalMode", false),
                    TopBarMode.valueOf(enumName(json, "topBarMode", "TOPBAR")),
                    TextAlignment.valueOf(enumName(json, "logoAlign", "LEFT")),
                    DrawerAlign.valueOf(enumName(json, "drawerAlign", "NONE")),
                    itemList(json.optJSONArray("navItems")),
                    BottomBarMode.valueOf(enumName(json, "bottomBarMode", "NONE")),
                    itemList(json.optJSONArray("bottomItems")),
                    json.optString("barColor", ""),
                    json.optString("textColor", ""),
                    json.optBoolean("memberOnlyBar", false));
        } catch (Throwable error) {
            Utils.captureFailure(error);
            return null;
        }
    }

    private static String enumName(JSONObject json, String key, String fallback) {
        return json.optString(key, fallback).trim().toUpperCase(Locale.ROOT);
    }

    private static List<String> stringList(JSONArray array) throws org.json.JSONException {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    private static List<ListItem> itemList(JSONArray array) throws org.json.JSONException {
        List<ListItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new ListItem(
                        item.optString("label", ""),
                        item.optString("url", ""),
                        item.optString("icon", ""),
                        item.optString("target", ""),
                        item.optBoolean("hidden", false)));
            }
        }
        return list;
    }

    /**
     * A colour such as "#0a1957" or "#800a1957" (or a name Color knows, like "white"); a null,
     * blank or unparsable value gives the fallback, which must itself parse.
     */
    public static int parseColor(String value, String fallback) {
        if (value != null && !value.trim().isEmpty()) {
            try {
                return Color.parseColor(value.trim());
            } catch (IllegalArgumentException ignored) {
                // falls through to the fallback colour
            }
        }
        return Color.parseColor(fallback);
    }

    /**
     * What every channel page needs, for the main WebView and its popups alike: JavaScript, DOM
     * storage, and new windows (window.open and target=_blank reach onCreateWindow). The settings
     * are the same for every channel; the config is the one the caller's pages belong to.
     */
    public static void applySettings(WebSettings settings, ChannelConfig config) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
    }
}
