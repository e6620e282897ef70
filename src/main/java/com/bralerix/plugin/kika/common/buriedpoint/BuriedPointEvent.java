package com.bralerix.plugin.kika.common.buriedpoint;

/**
 * An analytics event attached to a view.
 */
public class BuriedPointEvent {
}
