package com.norvazo.csjposlib.core.util;

/**
 * One entry of a util.ElementQueue: the transports' send queue holds CommandBuffer payloads.
 */
public class QueueItem {

	/**
	 * Held as Object, so takers must cast it. The field is public and can be reassigned.
	 */
	public Object payload;

	public QueueItem(Object payload) {
		this.payload = payload;
	}
}
