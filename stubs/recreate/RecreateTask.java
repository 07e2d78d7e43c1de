// Stand-in for the tasks posted around activity recreation by reflection, named only by TaskRunnable
// kind 8.
package recreate;

import android.app.Application;

public final class RecreateTask implements Runnable {
    public RecreateTask(LifecycleCheckCallbacks callbacks, int kind, Object token) {
    }

    public RecreateTask(Application application, LifecycleCheckCallbacks callbacks, int kind, boolean flag) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("stand-in for activity recreation by reflection");
    }
}
