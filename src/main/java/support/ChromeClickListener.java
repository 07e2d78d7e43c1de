/*
 * Click handler for the chrome's navigation buttons: mode 0 moves the owner's WebView back one
 * history entry, any other mode moves it forward, and either does nothing when there is no entry
 * in that direction.
 */
package support;

import android.view.View;
import android.webkit.WebView;

import app.webview.support.ChromeUi;

public final class ChromeClickListener implements View.OnClickListener
{
    public final int mode;
    public final ChromeUi owner;

    public ChromeClickListener(ChromeUi fullscreenController, int i) {
        this.mode = i;
        this.owner = fullscreenController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ChromeUi this$0 = owner;
                WebView web = this$0.webView;
                if (web.canGoBack()) {
                    web.goBack();
                    return;
                }
                return;
            // Every mode other than 0 lands here, so a new button kind needs its own case above.
            default:
                ChromeUi this$02 = owner;
                WebView web2 = this$02.webView;
                if (web2.canGoForward()) {
                    web2.goForward();
                    return;
                }
                return;
        }
    }
}
