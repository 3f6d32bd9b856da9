package com.zentedor.app;

/**
 * Posted on the EventBus to make RouteListActivity reload its routes.
 */
public class MapListRefreshEvent {
}
