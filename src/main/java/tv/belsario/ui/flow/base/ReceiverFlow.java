/*
 * Ties local broadcast receivers to the flow lifecycle: addListeners runs when start succeeds, and
 * every receiver registered through registerReceiver is unregistered when stop, finish or fail
 * succeeds. Each hook acts only if the inherited transition returned true, so a refused transition
 * leaves receivers in place.
 */
package tv.belsario.ui.flow.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public abstract class ReceiverFlow extends FlowStep {

    /**
     * Keyed by receiver, so registering the same receiver again replaces its stored filter; only
     * the keys are used when unregistering.
     */
    protected HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put( receiver, filter);
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(receiver, filter);
    }

    protected void addListeners() {
        Logger.d(tag, "Adding listeners");
    }

    protected void removeListeners() {
        Logger.d(tag, "Removing listeners");
        for (BroadcastReceiver receiver : receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(receiver);
        }
        // Clearing the map after unregistering keeps a later end of the flow from unregistering
        // the same receivers again.
        receivers.clear();
    }

    @Override
    protected boolean onStart() {
        if (super.onStart()) {
            addListeners();
            return true;
        }
        else
            return false;
    }

    @Override
    protected boolean onStop() {
        if (super.onStop()) {
            removeListeners();
            return true;
        } else
            return false;
    }

    @Override
    protected boolean onFinish() {
        if (super.onFinish()) {
            removeListeners();
            return true;
        } else
            return false;
    }

    @Override
    protected boolean onFail() {
        if (super.onFail()) {
            removeListeners();
            return true;
        } else
            return false;
    }
}
