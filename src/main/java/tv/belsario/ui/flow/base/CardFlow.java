/*
 * Adds card tracking to the flow lifecycle: a flow records whether its card is showing, hidden or
 * dismissed. Whenever stop, finish or fail actually changes state, the card is hidden through
 * FlowManager. A user dismissal of the showing card marks it dismissed and fails the flow, which
 * resumes the parent.
 */
package tv.belsario.ui.flow.base;

import androidx.fragment.app.Fragment;

import tv.belsario.ui.FlowManager;
import tv.belsario.ui.presentations.cards.core.CardListener;
import tv.belsario.ui.presentations.cards.core.CardPresentation;
import tv.belsario.utils.Logger;

public abstract class CardFlow extends ReceiverFlow implements CardListener {

    protected CardPresentation card;

    enum CardVisibility {
        SHOWING, HIDDEN, DISMISSED;
        @Override
        public String toString() {
            // Right-aligns the name in 16 characters so log lines line up, e.g. HIDDEN becomes ten
            // spaces followed by HIDDEN; longer names are cut to 16.
            return String.format("%16s", this.name().substring(0, Math.min(this.name().length(), 16)));
        }
    }
    protected CardVisibility cardState;
    protected boolean cardAttached;

    protected void setCardState(CardVisibility state) {
        this.cardState = state;
        Logger.d(TAG, String.format("%s %s", cardState, describe()));
    }

    protected void abort() {
        fail();
    }

    protected boolean showCard() {
        cardAttached = true;
        if (card == null) {
            setCardState(CardVisibility.SHOWING);
            return true;
        }
        return false;
    }

    @Override
    public void onDismissed(Fragment fragment) {
        Logger.d(tag, "cardWasDismissed(): User pressed the back button");
        // Acts only when the dismissed fragment is this flow's own card and it is marked showing;
        // any other fragment or state only logs.
        if (card != null &&
                cardState == CardVisibility.SHOWING &&
                (card == null || card == fragment)) {
            // Detach now if active
            if (card != null && isActive()) {
                Logger.d(tag, "Dismissing card...");
                setCardState(CardFlow.CardVisibility.DISMISSED);
                // Clearing card before abort means the hideCard run by onFail finds no card, so
                // FlowManager is not asked to hide a fragment the user already dismissed.
                card = null;
            }
            abort();
        } else {
            Logger.d(tag, "Got onDismissed when not showing -- perhaps my own hide command");
        }
    }

    @Override
    protected boolean onStop() {
        if (super.onStop()) {
            hideCard();
            return true;
        } else
            return false;
    }

    @Override
    protected boolean onFinish() {
        if (super.onFinish()) {
            hideCard();
            return true;
        } else
            return false;
    }

    @Override
    protected boolean onFail() {
        if (super.onFail()) {
            hideCard();
            return true;
        } else
            return false;
    }

    protected boolean hideCard() {
        if (card != null) {
            setCardState(CardFlow.CardVisibility.HIDDEN);
            // FlowManager.hide is called only if showCard marked the card attached; both fields
            // are reset so a second call returns false.
            if (cardAttached)
                FlowManager.getInstance().hide(card);
            card = null;
            cardAttached = false;
            return true;
        }
        return false;
    }
}
