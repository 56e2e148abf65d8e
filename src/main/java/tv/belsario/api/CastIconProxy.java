package tv.belsario.api;

import android.content.Context;

/**
 * Kept for apps that still ask for it; the cast icon is now handled through
 * BelsarioSessionManager.onCastIconClicked.
 */
@Deprecated
public class CastIconProxy {

    /**
     * The context is ignored, and constructing this has no effect.
     */
    public CastIconProxy(Context context) {
    }
}
