/*
 * The application: once the process starts it posts the WebView prewarm (TaskRunnable kind 1) to
 * the main thread, so the first MainActivity can take a ready WebView from AppSetup.
 */
package com.cms.merchant.webview;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.channel.TaskRunnable;

public final class CmsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Posted rather than run here, so application start-up is not held up by building the
        // WebView; a WebView must be built on the main thread.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(1, this));
    }
}
