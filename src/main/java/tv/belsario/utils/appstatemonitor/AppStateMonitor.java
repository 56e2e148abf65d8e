/*
 * Singleton lifecycle observer. init registers it with the Application once; after that it counts
 * started activities and passes events to its listeners. The first start while the count is zero
 * fires onAppForeground, and each resume fires onActivityResumed. Listeners are kept in a
 * copy-on-write set, so a listener added during delivery does not disturb the loop, and the same
 * object is held only once.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the app's activities: tells its listeners of each resumed activity and of the app
 * coming to the foreground.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Listener {

        void onActivityResumed(Activity activity);

        void onAppForeground();
    }

    private static AppStateMonitor instance;

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    private Application application;

    private int startedActivities = 0;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    public void init(Application application) {
        // Later calls are ignored, even with another Application, so the callbacks are registered
        // only once.
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Example: A starts (count 1, foreground fired), B starts (count 2, nothing), both stop
        // (count 0), A starts again (count 1, fired again).
        if (startedActivities == 1) {
            for (Listener listener : listeners) {
                listener.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Listener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop with no counted start, such as for an activity started before
        // init, cannot drive the count negative and hold back the next foreground event.
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
