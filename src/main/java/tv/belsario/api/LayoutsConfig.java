package tv.belsario.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's replacements for the SDK's card flows: each base flow class is built as its
 * replacement.
 */
public class LayoutsConfig {

    /**
     * A linked map keeps the flows in the order they were set. Setting a base again replaces its
     * earlier replacement.
     */
    private final Map<Class, Class> flows = new LinkedHashMap<>();

    public LayoutsConfig setFlow(Class base, Class replacement) {
        flows.put(base, replacement);
        return this;
    }

    public Map<Class, Class> getFlows() {
        return flows;
    }
}
