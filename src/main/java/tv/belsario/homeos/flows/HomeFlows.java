package tv.belsario.homeos.flows;

/**
 * The home's UI flows, as the app sees them.
 */
public interface HomeFlows {
}
