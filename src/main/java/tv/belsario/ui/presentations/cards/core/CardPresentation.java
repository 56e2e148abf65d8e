package tv.belsario.ui.presentations.cards.core;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.ui.FlowManager;

/**
 * A card built in code: a title, one button per choice and a close button. Destroyed without
 * being removed (with its activity, unless that is re-created), it sends the card-dismissed broadcast.
 */
public class CardPresentation extends Fragment {

    /**
     * The card's flow: told the index of the chosen button, or that the card was closed.
     */
    public interface ChoiceListener extends CardListener {

        /**
         * The index is the button's position in the choices list, counting from 0.
         */
        void onChoice(int index);
    }

    private String title;
    private List<String> choices = new ArrayList<>();
    private ChoiceListener listener;

    /**
     * The choices list is held as given, not copied. The listener is called from button clicks on
     * the main thread.
     */
    public static CardPresentation newCard(String title, List<String> choices, ChoiceListener listener) {
        CardPresentation card = new CardPresentation();
        card.title = title;
        card.choices = choices;
        card.listener = listener;
        // Kept, fields and all, when its activity is re-created (rotation).
        card.setRetainInstance(true);
        return card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Touches stay on the card instead of reaching the activity below it.
        layout.setClickable(true);

        TextView titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        // Reads on the card's own white background, whatever the activity's theme.
        titleView.setTextColor(Color.BLACK);
        layout.addView(titleView);

        // Buttons follow the list order, so a button's index matches its choice. An empty list
        // leaves only the title and Close.
        for (int i = 0; i < choices.size(); i++) {
            // Each click must report its own position, so the loop index is copied on every pass.
            final int index = i;
            Button button = new Button(inflater.getContext());
            button.setText(choices.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChoice(index);
                }
            });
            layout.addView(button);
        }

        // Added last, so it always sits below the choices.
        Button close = new Button(inflater.getContext());
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        layout.addView(close);
        return layout;
    }

    private void close() {
        // The flow drops the card when told, so the card removes itself.
        listener.onDismissed(this);
        FlowManager.getInstance().hide(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A removed card sends nothing here. Only a destruction without removal broadcasts, and on
        // that path this class never calls onDismissed.
        if (!isRemoving()) {
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("tv.belsario.action.CARD_DISMISSED"));
        }
    }
}
