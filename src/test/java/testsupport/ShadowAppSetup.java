package testsupport;

import android.content.Context;

import app.webview.support.ChannelConfig;
import com.cms.merchant.webview.MainActivity;
import core.AppSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for reading the channel config asset: while a test has set {@link #replaced}, loadConfig
 * answers {@link #config} (null for a missing or unreadable asset); otherwise it reads the shipped
 * asset as the app does. Use with @Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core"),
 * and call reset() after each test: statics outlive a test in Robolectric's sandbox.
 */
@Implements(AppSetup.class)
public class ShadowAppSetup {
    public static boolean replaced;
    public static ChannelConfig config;

    public static void use(ChannelConfig channel) {
        replaced = true;
        config = channel;
    }

    @Implementation
    protected static ChannelConfig loadConfig(Context context) {
        return replaced ? config : reflector(AppSetupReflector.class).loadConfig(context);
    }

    /** Forgets the test's config and the process-wide state that a new process would not have. */
    public static void reset() {
        replaced = false;
        config = null;
        MainActivity.startFailures = 0;
        MainActivity.rescueEnabled = false;
        AppSetup.prewarmedWebView = null;
        AppSetup.prewarmConsumed = false;
    }

    @ForType(AppSetup.class)
    interface AppSetupReflector {
        @Static
        @Direct
        ChannelConfig loadConfig(Context context);
    }
}
