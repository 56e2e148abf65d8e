package tv.belsario.homeos;

import tv.belsario.homeos.flows.HomeFlows;

/**
 * The SDK's own home flows.
 */
public class DefaultHomeFlows implements HomeFlows {
}
