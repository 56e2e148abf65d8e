package tv.belsario.metrics.workers.disable;

/**
 * The app's switch for all metrics events.
 */
public class MetricsDisableWorker {

    /**
     * Checked on every send, so it overrides MetricsAdapter.start(). Volatile so a change on one
     * thread is seen on others.
     */
    public static volatile boolean disableAllEvents = false;
}
