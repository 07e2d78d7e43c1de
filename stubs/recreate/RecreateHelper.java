// Stand-in for the reflection handles of activity recreation (activity recreation by reflection),
// named only by TaskRunnable kind 8; all stay null here, so that kind falls back to recreate().
package recreate;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RecreateHelper {
    public static Method requestRelaunchMethod;
    public static Method performStop2Method;
    public static Method performStop3Method;
    public static Field tokenField;
    public static Field mainThreadField;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
