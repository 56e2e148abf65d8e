package tv.belsario.homeos.flows;

/**
 * The state of the home flows.
 */
public enum HomeFlowState {
    /**
     * The only state defined.
     */
    DEFAULT
}
