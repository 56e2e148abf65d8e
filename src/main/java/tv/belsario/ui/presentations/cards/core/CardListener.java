package tv.belsario.ui.presentations.cards.core;

import androidx.fragment.app.Fragment;

/**
 * Told when the user closes a card.
 */
public interface CardListener {

    /**
     * Passed the card itself, so the listener can tell which card closed.
     */
    void onDismissed(Fragment fragment);
}
