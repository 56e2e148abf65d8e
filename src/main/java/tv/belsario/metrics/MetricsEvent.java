package tv.belsario.metrics;

/**
 * The metrics events the SDK sends; toString() is the event's name.
 */
public enum MetricsEvent {
    /**
     * Each name is sent as "EVENT", so renaming a constant changes what receivers see.
     */
    CAST_INTRODUCTION_CARD_SHOWN,
    SMART_INSTALL_CARD_SHOWN,
    DEVICE_SELECTION_SHOWN,
    PLAY_INITIATED
}
