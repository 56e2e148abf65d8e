package tv.belsario.metrics;

/**
 * Metrics of the device selection.
 */
public class MetricsTracker {

    /**
     * Sent only while MetricsAdapter is started and not disabled.
     */
    public static void trackDeviceSelectionShown() {
        MetricsAdapter.sendMetric(MetricsEvent.DEVICE_SELECTION_SHOWN);
    }
}
