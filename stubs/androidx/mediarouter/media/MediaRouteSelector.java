// Replaces androidx.mediarouter.media.MediaRouteSelector (androidx.mediarouter, which Maven Central
// does not serve). Written from its callers in this project: only EMPTY is used.
package androidx.mediarouter.media;

/**
 * Which routes a callback asks for. The replacement's router tells every callback of every route.
 */
public final class MediaRouteSelector {

    public static final MediaRouteSelector EMPTY = new MediaRouteSelector();

    private MediaRouteSelector() {
    }
}
