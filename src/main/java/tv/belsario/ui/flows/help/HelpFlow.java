/*
 * Shows one card with the single choice "Got it". A metric is sent only when the card is really
 * shown, and if the card cannot be shown the flow fails.
 */
package tv.belsario.ui.flows.help;

import java.util.Collections;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flow.base.UiFlow;
import tv.belsario.ui.presentations.cards.core.CardPresentation;

/**
 * The cast introduction card; "Got it" finishes the flow.
 */
public class HelpFlow extends UiFlow implements CardPresentation.ChoiceListener {

    public HelpFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        if (showCard()) {
            card = CardPresentation.newCard("Tap the cast icon to play videos on your TV",
                    Collections.singletonList("Got it"), this);
            // start still returns true on failure, because the flow did start.
            if (!FlowManager.getInstance().show(card)) {
                fail();
                return true;
            }
            MetricsAdapter.sendMetric(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN);
        }
        return true;
    }

    @Override
    public void onChoice(int index) {
        // The card has one choice, so any index finishes the flow.
        finish();
    }
}
