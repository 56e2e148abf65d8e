/*
 * Keeps the process-wide list of found devices, at most one per device id, guarded by the
 * instance's lock. add replaces any entry with the same id and puts the device at the end. remove
 * and clear change the list only when there is something to change. The change broadcast is sent
 * after the lock is released, and only when a context is available.
 */
package tv.belsario.devices.cache.store;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.utils.Logger;

/**
 * The screens found and allowed now. Each change sends the local broadcast
 * tv.belsario.action.DEVICE_CACHE_CHANGED.
 */
public class DeviceCache {

    public static final String ACTION_DEVICE_CACHE_CHANGED = "tv.belsario.action.DEVICE_CACHE_CHANGED";

    private static final String logTag = "DeviceCache";

    private static DeviceCache instance;

    private final List<DeviceInstance> devices = new ArrayList<>();

    public static synchronized DeviceCache getInstance() {
        if (instance == null) {
            instance = new DeviceCache();
        }
        return instance;
    }

    /**
     * A copy of the cached devices, in the order they were found.
     */
    public synchronized List<DeviceInstance> getDevices() {
        return new ArrayList<>(devices);
    }

    /**
     * Adds the device, in place of a cached one with the same id.
     */
    public void add(DeviceInstance device) {
        synchronized (this) {
            removeSame(device);
            devices.add(device);
        }
        Logger.i(logTag, "Added " + device.getDeviceInfo());
        // add always broadcasts, even when it only replaced a device with the same id.
        notifyChanged();
    }

    public void remove(DeviceInstance device) {
        boolean removed;
        synchronized (this) {
            // Matches by id rather than identity, so a different DeviceInstance for the same
            // screen removes the cached one.
            removed = removeSame(device);
        }
        if (removed) {
            Logger.i(logTag, "Removed " + device.getDeviceInfo());
            notifyChanged();
        }
    }

    public void clear() {
        boolean changed;
        synchronized (this) {
            changed = !devices.isEmpty();
            devices.clear();
        }
        if (changed) {
            Logger.i(logTag, "Cleared");
            notifyChanged();
        }
    }

    private boolean removeSame(DeviceInstance device) {
        return devices.removeIf(cached -> cached.isSameDevice(device));
    }

    private void notifyChanged() {
        // Without a context there is nowhere to send the broadcast, so the change goes
        // unannounced.
        Context context = BelsarioContext.getInstance().getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DEVICE_CACHE_CHANGED));
        }
    }
}
