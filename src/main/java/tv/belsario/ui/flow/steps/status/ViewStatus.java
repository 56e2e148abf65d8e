package tv.belsario.ui.flow.steps.status;

/**
 * The phase of the home flow.
 */
public class ViewStatus {

    public enum Phase {
        /**
         * The only phase defined.
         */
        UNKNOWN
    }
}
