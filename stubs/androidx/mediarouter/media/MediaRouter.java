// Replaces androidx.mediarouter.media.MediaRouter (androidx.mediarouter, which Maven Central does
// not serve). Written from its callers in this project, with the real names and signatures of the
// members they call. Routes are not discovered here: a stand-in publishes them with the plain
// static addRoute/removeRoute, which the real library does not have.
package androidx.mediarouter.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One router for the process. It keeps the published routes and tells each added callback, on the
 * main thread, of every route added or removed, and of the routes already there when it is added.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter router;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    private MediaRouter() {
    }

    /**
     * Must be called on the main thread, as the real one.
     */
    public static MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        checkMainThread();
        return router();
    }

    private static synchronized MediaRouter router() {
        if (router == null) {
            router = new MediaRouter();
        }
        return router;
    }

    /**
     * Unlike the real router, this checks neither argument for null and ignores selector and
     * flags; the real one throws on null and updates a callback added again.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        checkMainThread();
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        // The real router does not replay existing routes to a new callback.
        for (RouteInfo route : new ArrayList<>(routes)) {
            callback.onRouteAdded(this, route);
        }
    }

    public void removeCallback(Callback callback) {
        checkMainThread();
        callbacks.remove(callback);
    }

    /**
     * Publishes a route (from any thread) and returns it.
     */
    public static RouteInfo addRoute(String id, Bundle extras) {
        final RouteInfo route = new RouteInfo(id, extras);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                MediaRouter mediaRouter = router();
                mediaRouter.routes.add(route);
                for (Callback callback : new ArrayList<>(mediaRouter.callbacks)) {
                    callback.onRouteAdded(mediaRouter, route);
                }
            }
        });
        return route;
    }

    /**
     * Withdraws a route published with addRoute (from any thread).
     */
    public static void removeRoute(final RouteInfo route) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                MediaRouter mediaRouter = router();
                if (mediaRouter.routes.remove(route)) {
                    for (Callback callback : new ArrayList<>(mediaRouter.callbacks)) {
                        callback.onRouteRemoved(mediaRouter, route);
                    }
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The media router service must only be accessed on the application's main thread.");
        }
    }

    public abstract static class Callback {

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {

        private final String id;
        private final Bundle extras;

        RouteInfo(String id, Bundle extras) {
            this.id = id;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
