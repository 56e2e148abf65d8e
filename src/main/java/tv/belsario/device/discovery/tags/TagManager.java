/*
 * Holds the app's tags in one process-wide instance; setTags swaps the whole list through a
 * volatile field.
 */
package tv.belsario.device.discovery.tags;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's tags, added to each metrics event.
 */
public class TagManager {

    private static TagManager instance;

    private volatile List<String> tags = Collections.emptyList();

    public static synchronized TagManager getInstance() {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setTags(String... tags) {
        // The array is cloned, so later changes to the caller's array do not reach the list. A
        // null array gives an empty list.
        this.tags = tags == null ? Collections.<String>emptyList() : Arrays.asList(tags.clone());
    }

    public List<String> getTags() {
        return tags;
    }
}
