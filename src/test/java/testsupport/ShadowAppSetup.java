package testsupport;

import android.content.Context;

import app.webview.support.ChannelConfig;
import core.AppSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for reading the channel config asset: while a test has set {@link #replaced}, loadConfig
 * answers {@link #config} (null for a missing or unreadable asset); otherwise it reads the shipped
 * asset as the app does. Use with @Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core").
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

    @Resetter
    public static void reset() {
        replaced = false;
        config = null;
    }

    @ForType(AppSetup.class)
    interface AppSetupReflector {
        @Static
        @Direct
        ChannelConfig loadConfig(Context context);
    }
}
