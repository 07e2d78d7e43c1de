/*
 * Runs one of several unrelated small jobs, picked by kind, against target, which each case casts
 * to the type it expects. Kinds 0 to 9 have their own cases, and any other value shows the soft
 * keyboard for a View. The jobs include hiding a loading overlay, creating a WebView ahead of use,
 * recreating activities, forwarding a page error, running a pending callback, loading emoji font
 * metadata and dispatching lifecycle events. A kind paired with a target of the wrong type fails
 * with ClassCastException when run.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.cms.merchant.webview.CmsApplication;
import com.cms.merchant.webview.MainActivity;

import app.webview.support.PageWebViewClient;
import core.AppSetup;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            // Hides the overlay root with View.GONE (8) and resets alpha to 1, so the view is
            // fully opaque when it is next shown.
            case 0:
                overlay.LoadingOverlay loadingOverlay = (overlay.LoadingOverlay) obj;
                Intrinsics.checkNotNullParameter(loadingOverlay, "this$0");
                View view = (View) loadingOverlay.root;
                view.setVisibility(8);
                view.setAlpha(1.0f);
                return;
            // Creates one WebView ahead of time unless one is already stored or has been consumed;
            // the MutableContextWrapper around the application context allows its base context to
            // be replaced later through setBaseContext. A failure while creating or configuring it
            // stores null instead.
            case 1:
                CmsApplication cmsApplication = (CmsApplication) obj;
                Intrinsics.checkNotNullParameter(cmsApplication, "this$0");
                if (AppSetup.prewarmedWebView != null || AppSetup.prewarmConsumed) {
                    return;
                }
                Context applicationContext = cmsApplication.getApplicationContext();
                Object created = null;
                try {
                    created = new WebView(new MutableContextWrapper(applicationContext));
                    WebView webView = (WebView) created;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                } catch (Throwable th) {
                    created = ResultKt.createFailure(th);
                }
                AppSetup.prewarmedWebView = (WebView) (created instanceof Result.Failure ? null : created);
                return;
            // A finishing activity is left alone; otherwise it is recreated.
            case 2:
                MainActivity mainActivity = (MainActivity) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                if (mainActivity.isFinishing()) {
                    return;
                }
                mainActivity.recreate();
                return;
            // Reports an error to the onError callback with true when one is set; with no callback
            // nothing happens.
            case 3:
                PageWebViewClient rescueWebViewClient = (PageWebViewClient) obj;
                Intrinsics.checkNotNullParameter(rescueWebViewClient, "this$0");
                Function1 errorHandler = rescueWebViewClient.onError;
                if (errorHandler != null) {
                    errorHandler.invoke(Boolean.TRUE);
                    return;
                }
                return;
            // Runs the runnable held in b at most once, clearing it right after it runs; a null b
            // does nothing.
            case 4:
                androidx.activity.k_2 activityComponent = (androidx.activity.k_2) obj;
                Intrinsics.checkNotNullParameter(activityComponent, "this$0");
                Runnable runnable = activityComponent.b;
                if (runnable != null) {
                    runnable.run();
                    activityComponent.b = null;
                    return;
                }
                return;
            case 5:
                deferred.DeferredAction action = (deferred.DeferredAction) obj;
                deferred.DeferredAction.runDeferred(action);
                return;
            // Stops early when h is already null, requires the result of c() to carry resultCode
            // 0, builds a typeface and a memory-mapped font buffer, both of which must be
            // non-null, and wraps them in EmojiMetadata. Success calls onLoaded and a failure at
            // any step calls onFailed, each reading h and calling it under lock d; a() runs
            // afterwards in both cases.
            case 6:
                androidx.emoji2.text.q_2 fontLoader = (androidx.emoji2.text.q_2) obj;
                synchronized (fontLoader.d) {
                    if (fontLoader.h == null) {
                        return;
                    }
                }
                try {
                    fonts.FontResult fontResult = fontLoader.c();
                    int i = fontResult.resultCode;
                    if (i == 2) {
                        // only waits until the lock is free
                        synchronized (fontLoader.d) {
                        }
                    }
                    // Any code other than 0, including 2 after its wait, becomes a failure and
                    // reaches onFailed.
                    if (i != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + i + ")");
                    }
                    http.EmojiMetadata metadata;
                    try {
                        // Sections nest, with buildTypeface opened first and MetadataRepo.create
                        // inside it; every exit path ends the inner section before the outer one,
                        // so endSection runs exactly as often as beginSection.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        shared.SharedObject helper = fontLoader.c;
                        Context context = fontLoader.a;
                        helper.getClass();
                        Typeface typeface = fontcompat.TypefaceHelper.impl.createFromFontInfo(context, new fonts.FontResult[]{fontResult}, 0);
                        // A null buffer or typeface aborts with a RuntimeException, which the
                        // outer catch routes to onFailed.
                        MappedByteBuffer buffer = collections.IoHelpers.mmap(fontLoader.a, fontResult.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new http.EmojiMetadata(typeface, utils.UrlUtilsKt.readMetadata(buffer));
                        } catch (Throwable th) {
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                    } catch (Throwable th2) {
                        Trace.endSection();
                        throw th2;
                    }
                    Trace.endSection();
                    synchronized (fontLoader.d) {
                        utils.UrlUtilsKt loadCallback = fontLoader.h;
                        if (loadCallback != null) {
                            loadCallback.onLoaded(metadata);
                        }
                    }
                    fontLoader.a();
                    return;
                } catch (Throwable th3) {
                    synchronized (fontLoader.d) {
                        utils.UrlUtilsKt failCallback = fontLoader.h;
                        if (failCallback != null) {
                            failCallback.onFailed(th3);
                        }
                    }
                    fontLoader.a();
                    return;
                }
            // Dispatches ON_PAUSE once b is zero, recording this in c_2, then ON_STOP once a is
            // also zero and c_2 is set, recording that in d. The pause check comes first so one
            // run can send both events in order; with b nonzero and c_2 unset, neither is sent.
            case 7:
                androidx.lifecycle.z_2 lifecycleOwner = (androidx.lifecycle.z_2) obj;
                Intrinsics.checkNotNullParameter(lifecycleOwner, "this$0");
                int resumedCount = lifecycleOwner.b;
                androidx.lifecycle.t_2 registry = lifecycleOwner.f;
                if (resumedCount == 0) {
                    lifecycleOwner.c_2 = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c_2) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    lifecycleOwner.d = true;
                    return;
                }
                return;
            // Skips a finishing activity. From API 28 this is a plain recreate. On 26 and 27 the
            // reflective relaunch method is required; there and on older versions the relaunch
            // path also needs one of the two performStop methods plus the activity's token and
            // main-thread object, and otherwise falls through to the plain recreate at the end.
            case 8:
                Activity activity = (Activity) obj;
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                boolean isOreo = sdkInt == 26 || sdkInt == 27;
                Method method = recreate.RecreateHelper.requestRelaunchMethod;
                if (!isOreo || method != null) {
                    // A failure anywhere in this block, including a relaunch error rethrown after
                    // its follow-up task is posted, is swallowed, and the plain recreate at the
                    // end runs instead.
                    try {
                        if (recreate.RecreateHelper.performStop2Method != null || recreate.RecreateHelper.performStop3Method != null) {
                            Object token = recreate.RecreateHelper.tokenField.get(activity);
                            if (token != null) {
                                Object mainThread = recreate.RecreateHelper.mainThreadField.get(activity);
                                if (mainThread != null) {
                                    Application application = activity.getApplication();
                                    // The callbacks are registered and a RecreateTask carrying the
                                    // token is posted before the relaunch; another RecreateTask
                                    // with the application and the callbacks is posted after it on
                                    // success and on failure alike.
                                    recreate.LifecycleCheckCallbacks callbacks = new recreate.LifecycleCheckCallbacks(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    Handler handler = recreate.RecreateHelper.mainHandler;
                                    handler.post(new recreate.RecreateTask(callbacks, 0, token));
                                    // On 26 and 27 the relaunch goes through the reflective method
                                    // on the main-thread object; versions below 26 use
                                    // activity.recreate() with the callbacks in place.
                                    if (isOreo) {
                                        try {
                                            method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } catch (Throwable th4) {
                                            handler.post(new recreate.RecreateTask(application, callbacks, 1, false));
                                            throw th4;
                                        }
                                    } else {
                                        try {
                                            activity.recreate();
                                        } catch (Throwable th5) {
                                            handler.post(new recreate.RecreateTask(application, callbacks, 1, false));
                                            throw th5;
                                        }
                                    }
                                    handler.post(new recreate.RecreateTask(application, callbacks, 1, false));
                                    return;
                                }
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
                // plain recreate when the relaunch path is unavailable or failed
                activity.recreate();
                return;
            case 9:
                ((http.CallHandle) obj).getClass();
                return;
            // Every kind outside 0 to 9 asks the input method service to show the soft keyboard
            // for the target view, with no flags.
            default:
                View focusView = (View) obj;
                Context viewContext = focusView.getContext();
                ((InputMethodManager) viewContext.getSystemService("input_method")).showSoftInput(focusView, 0);
                return;
        }
    }
}
