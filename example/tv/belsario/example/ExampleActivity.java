/*
 * Builds a screen in code with two stacked buttons. The first passes cast icon clicks to the SDK's
 * session manager. The second asks the SDK to smart-play the first video in ExampleApplication's
 * table.
 */
package tv.belsario.example;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import tv.belsario.api.BelsarioContext;

/**
 * The example app's screen: a cast button and a play button.
 */
public class ExampleActivity extends FragmentActivity {

    /**
     * Package-visible so ExampleRun can click both buttons directly.
     */
    Button castButton;
    Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        castButton = new Button(this);
        castButton.setText("Cast");
        castButton.setOnClickListener(view -> BelsarioContext.getInstance().getSessionManager().onCastIconClicked(this));
        playButton = new Button(this);
        playButton.setText("Play " + ExampleApplication.VIDEOS[0][1]);
        // The app's video object is the whole VIDEOS[0] row, sent with the click time. The adapter
        // casts it back to a String array.
        playButton.setOnClickListener(view -> BelsarioContext.getInstance().smartPlay(this, ExampleApplication.VIDEOS[0], System.currentTimeMillis()));
        layout.addView(castButton);
        layout.addView(playButton);
        setContentView(layout);
    }
}
