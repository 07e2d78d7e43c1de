/*
 * Decides what one back press does, for either MainActivity or a fragment manager, chosen by
 * constructor. On the activity path the first open layer is closed and the method returns: an
 * enabled open drawer, then a fullscreen custom view, then the popup WebView (its history first,
 * else it is destroyed). Only after those does the main page get the press: an error page finishes
 * the activity at once, and a normal page steps back in history or finishes when no history is
 * left. The fragment path pops the top back stack entry or, when g.a is false, calls f.c()
 * instead.
 */
package app.webview.support;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.cms.merchant.webview.MainActivity;

import app.channel.NavDrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Back 键处理.
 * <p>state 0: MainActivity (drawer → custom view → popup WebView → 主 WebView 历史 → finish).
 * <p>state 1: fragment back stack pop.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    /**
     * 0 routes handleBack to the activity path; any other value goes to the fragment path.
     */
    public int state;
    /**
     * A MainActivity when state is 0, otherwise an androidx.fragment.app.o_2; handleBack casts it
     * accordingly.
     */
    public Object target;

    /**
     * The activity form starts enabled and the fragment form starts disabled.
     */
    public BackPressHandler(boolean enabled) {
        super(enabled);
    }

    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        this.state = 0;
        this.target = mainActivity;
    }

    public BackPressHandler(androidx.fragment.app.o_2 fragmentManager) {
        this(false);
        this.state = 1;
        this.target = fragmentManager;
    }

    @Override
    public final void handleOnBackPressed() {
        boolean z = false;
        switch (this.state) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                NavDrawer drawerUi = mainActivity.drawerUi;
                if (drawerUi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawerUi");
                    throw null;
                }
                // A drawer that is open but disabled does not consume the press.
                if (drawerUi.enabled && drawerUi.open) {
                    z = true;
                }
                if (z) {
                    NavDrawer drawerUi2 = mainActivity.drawerUi;
                    if (drawerUi2 != null) {
                        drawerUi2.close();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("drawerUi");
                        throw null;
                    }
                } else if (mainActivity.customView != null) {
                    WebChromeClient.CustomViewCallback customViewCallback = mainActivity.customViewCallback;
                    // With a callback, hiding goes through WebView's own path; without one, the
                    // activity clears the fullscreen view directly.
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        return;
                    } else {
                        mainActivity.setFullscreenView(null, null);
                        return;
                    }
                } else {
                    WebView webView = mainActivity.retiredWebView;
                    if (webView != null) {
                        // Back inside a popup walks the popup's own history first and closes the
                        // popup only once that history is used up.
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                            return;
                        }
                        mainActivity.destroyRetiredWebView();
                        return;
                    } else if (mainActivity.showingError) {
                        mainActivity.finish();
                        return;
                    } else {
                        WebView webView2 = mainActivity.webView;
                        if (webView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        if (webView2.canGoBack()) {
                            WebView webView3 = mainActivity.webView;
                            if (webView3 != null) {
                                webView3.goBack();
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                        }
                        mainActivity.finish();
                        return;
                    }
                }
            }
            default: {
                androidx.fragment.app.o_2 fragmentManager = (androidx.fragment.app.o_2) this.target;
                fragmentManager.f(true);
                if (fragmentManager.g.a) {
                    fragmentManager.f(false);
                    fragmentManager.e(true);
                    ArrayList arrayList = fragmentManager.B;
                    ArrayList arrayList2 = fragmentManager.C;
                    if (fragmentManager.d != null && !fragmentManager.d.isEmpty()) {
                        // The start index and the loop bound are both d.size() - 1, so exactly one
                        // entry, the last, is moved: with four entries only index 3 is removed,
                        // paired with one TRUE in C.
                        int size = fragmentManager.d.size() - 1;
                        if (size >= 0) {
                            for (int size2 = fragmentManager.d.size() - 1; size2 >= size; size2--) {
                                arrayList.add((androidx.fragment.app.a_2) fragmentManager.d.remove(size2));
                                arrayList2.add(Boolean.TRUE);
                            }
                            fragmentManager.b = true;
                            // a() sits in finally, so it runs even if j throws.
                            try {
                                fragmentManager.j(fragmentManager.B, fragmentManager.C);
                            } finally {
                                fragmentManager.a();
                            }
                        }
                    }
                    fragmentManager.k();
                    ((HashMap) fragmentManager.c.c_2).values().removeAll(Collections.singleton(null));
                    return;
                }
                // When g.a is false nothing is popped here and f.c() is called instead.
                fragmentManager.f.c();
                return;
            }
        }
    }
}
