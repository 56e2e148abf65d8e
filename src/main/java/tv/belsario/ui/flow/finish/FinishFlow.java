package tv.belsario.ui.flow.finish;

import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flow.base.UiFlow;

/**
 * Marker node: a parent ChildFlow that sees this finished child finishes itself too, so the end
 * propagates up.
 */
public class FinishFlow extends UiFlow {

    public FinishFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;
        // Hands itself on, so the parent ChildFlow sees a finished FinishFlow and ends too.
        finishWith(this);
        return true;
    }
}
