/*
 * Device-choice step of the UI flows. start copies the cached screens and builds the labels, where
 * choice index i maps to devices[i] and the extra last entry is "Disconnect" when connected or
 * "Play on phone" when the flow has a parent. It then shows the card and records a metric. Picking
 * a screen hides the card, listens for connection-state broadcasts and asks ConnectionManager to
 * connect. The flow finishes on CONNECTED and fails on DISCONNECTED.
 */
package tv.belsario.ui.flows.deviceselection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.devices.cache.store.DeviceCache;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.devices.manager.connection.ConnectionManager;
import tv.belsario.metrics.MetricsTracker;
import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flow.base.UiFlow;
import tv.belsario.ui.manager.UiManager;
import tv.belsario.ui.presentations.cards.core.CardPresentation;

/**
 * Card of the found screens, plus "Disconnect" when one is connected, or "Play on phone" under
 * another flow. A chosen screen is connected: the flow finishes once it is, and fails if it is not.
 */
public class DeviceSelectionFlow extends UiFlow implements CardPresentation.ChoiceListener {

    /**
     * Snapshot taken at start, whose order matches the choice indices even if the cache changes
     * later.
     */
    private final List<DeviceInstance> devices = new ArrayList<>();
    private boolean offersDisconnect;

    public DeviceSelectionFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        devices.addAll(DeviceCache.getInstance().getDevices());
        List<String> choices = new ArrayList<>();
        for (DeviceInstance device : devices) {
            choices.add(device.getDeviceInfo().friendlyName);
        }
        // Decides at start what an index past the devices means in onChoice.
        offersDisconnect = UiManager.getInstance().isSmartCastEnabled();
        if (offersDisconnect) {
            choices.add("Disconnect");
        } else if (parent != null) {
            choices.add("Play on phone");
        }

        if (showCard()) {
            card = CardPresentation.newCard("Play on", choices, this);
            // If the card cannot be shown, the flow fails, but start still returns true because
            // the flow did start.
            if (!FlowManager.getInstance().show(card)) {
                fail();
                return true;
            }
            MetricsTracker.trackDeviceSelectionShown();
        }
        return true;
    }

    @Override
    public void onChoice(int index) {
        // With two screens and "Disconnect", index 0 or 1 connects and index 2 disconnects. With
        // "Play on phone", the extra index just finishes the flow, and a SmartPlayFlow parent then
        // plays on the phone.
        if (index < devices.size()) {
            connect(devices.get(index));
            return;
        }
        if (offersDisconnect) {
            ConnectionManager.getInstance().disconnect(false);
        }
        finish();
    }

    private void connect(DeviceInstance device) {
        // The card is hidden before connecting, so it cannot take a second choice.
        hideCard();
        // Registered before connect, so a state broadcast sent during connect is not missed.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectionManager.ConnectionState state = ConnectionManager.getInstance().getConnectionState();
                // The state is read from ConnectionManager rather than the intent. States other
                // than CONNECTED and DISCONNECTED leave the flow waiting.
                if (state == ConnectionManager.ConnectionState.CONNECTED) {
                    finish();
                } else if (state == ConnectionManager.ConnectionState.DISCONNECTED) {
                    fail();
                }
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
        ConnectionManager.getInstance().connect(device);
    }
}
