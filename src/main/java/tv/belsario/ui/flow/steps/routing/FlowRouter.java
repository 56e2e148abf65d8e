package tv.belsario.ui.flow.steps.routing;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a flow class to the app's replacement for it; a class with none is built as itself.
 */
public class FlowRouter {

    private final Map<Class, Class> routes = new HashMap<>();

    public void register(Class base, Class replacement) {
        routes.put(base, replacement);
    }

    /**
     * A class with no route resolves to itself. UiManager builds the result through a (FlowNode)
     * constructor, so a replacement needs one.
     */
    public Class resolve(Class cls) {
        Class replacement = routes.get(cls);
        return replacement != null ? replacement : cls;
    }
}
