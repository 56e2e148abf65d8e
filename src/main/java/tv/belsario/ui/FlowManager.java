/*
 * Shared holder for the home flow model, the app's flow replacements and the activity that flows
 * draw into. setLayoutsConfig copies the app's flow-to-replacement pairs into the model's router,
 * which UiManager uses when it builds a root flow. show and hide add and remove card fragments
 * over the current activity's content view.
 */
package tv.belsario.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.flow.state.HomeFlowModel;
import tv.belsario.ui.flow.steps.routing.FlowRouter;
import tv.belsario.ui.manager.UiManager;
import tv.belsario.ui.presentations.cards.core.CardPresentation;

/**
 * Holds the home flow model and the current activity, and shows the flows' cards in it.
 */
public class FlowManager {

    private static FlowManager instance;

    private final HomeFlowModel homeFlowModel = new HomeFlowModel();

    /**
     * Held weakly so that a closed activity can still be collected. getCurrentActivity may
     * therefore return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static synchronized FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    public static void setLayoutsConfig(LayoutsConfig layoutsConfig) {
        // A later entry for the same flow class replaces an earlier one. Only flows started after
        // this call use the new routes.
        for (Map.Entry<Class, Class> flow : layoutsConfig.getFlows().entrySet()) {
            getRouter().register(flow.getKey(), flow.getValue());
        }
    }

    public static FlowRouter getRouter() {
        return getInstance().homeFlowModel.getRouter();
    }

    /**
     * Returns the same UiManager as getUIManager.
     */
    public UiManager getController() {
        return UiManager.getInstance();
    }

    public UiManager getUIManager() {
        return UiManager.getInstance();
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Adds the card over the current activity's content; false when there is no such activity
     * able to take it.
     */
    public boolean show(CardPresentation card) {
        Activity activity = getCurrentActivity();
        // The instanceof test also rejects a null activity, for example after it has been
        // collected.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // After the state has been saved, a commit would throw IllegalStateException, so the card
        // is refused instead.
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        // commitNow attaches the card before returning, so a true result means it is already on
        // screen above the activity's content.
        fragmentManager.beginTransaction().add(android.R.id.content, card).commitNow();
        return true;
    }

    public void hide(CardPresentation card) {
        // A card that was never added is ignored. Allowing state loss lets hiding work even after
        // the activity has saved its state.
        if (card.isAdded()) {
            card.getParentFragmentManager().beginTransaction().remove(card).commitNowAllowingStateLoss();
        }
    }
}
