/*
 * Each instance registers a listener with AppStateMonitor that passes every resumed activity to
 * FlowManager's controller and ignores foreground events. Creating two Bootstrappers would pass
 * each activity on twice.
 */
package tv.belsario.bootstrap;

import android.app.Activity;

import tv.belsario.ui.FlowManager;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Hands each resumed activity to the UI controller.
 */
public class Bootstrapper {

    public Bootstrapper() {
        AppStateMonitor.getInstance().addListener(new AppStateMonitor.Listener() {
            @Override
            public void onActivityResumed(Activity activity) {
                FlowManager.getInstance().getController().onActivityResumed(activity);
            }

            @Override
            public void onAppForeground() {
            }
        });
    }
}
