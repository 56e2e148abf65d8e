/*
 * Holds the home flow's mutable state: the view phase, starting at UNKNOWN, the flow state,
 * starting at DEFAULT, a router created once per model, and a list of flow listeners.
 */
package tv.belsario.ui.flow.state;

import java.util.ArrayList;

import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.ui.listeners.FlowListener;
import tv.belsario.ui.flow.steps.routing.FlowRouter;
import tv.belsario.ui.flow.steps.status.ViewStatus;

public class HomeFlowModel {
    private ViewStatus.Phase state = ViewStatus.Phase.UNKNOWN;
    private final FlowRouter router = new FlowRouter();
    private HomeFlowState flowState = HomeFlowState.DEFAULT;
    private ArrayList<FlowListener> listeners = new ArrayList<>();

    public ViewStatus.Phase getState() {
        return state;
    }

    public void setFlowState(HomeFlowState flowState) {
        this.flowState = flowState;
    }

    public void addListener(FlowListener listener) {
        // Duplicates are not filtered, so the same listener can be added twice; hasListener
        // compares with equals.
        this.listeners.add(listener);
    }

    public void setState(ViewStatus.Phase state) {
        this.state = state;
    }

    public FlowRouter getRouter() {
        return router;
    }

    public boolean hasListener(FlowListener listener) {
        return this.listeners.contains(listener);
    }

    public HomeFlowState getFlowState() {
        return flowState;
    }
}
