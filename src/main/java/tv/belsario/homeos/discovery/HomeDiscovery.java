package tv.belsario.homeos.discovery;

/**
 * The home's device discovery, as the app sees it.
 */
public interface HomeDiscovery {
}
