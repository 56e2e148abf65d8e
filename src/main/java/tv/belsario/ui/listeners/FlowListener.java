package tv.belsario.ui.listeners;

/**
 * A listener of the home flow.
 */
public interface FlowListener {
}
