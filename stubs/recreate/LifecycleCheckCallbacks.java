// Stand-in for the lifecycle callbacks that watch an activity during recreation by reflection, named
// only by TaskRunnable kind 8.
package recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Every callback is empty in this stub, unlike the library's, which note the watched activity's
 * starting, pausing and destruction.
 */
public final class LifecycleCheckCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;

    public LifecycleCheckCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
