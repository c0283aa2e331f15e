/*
 * Thread-safe FIFO of QueueItem objects: enqueue appends and wakes one waiting thread, and dequeue
 * blocks, ignoring interrupts, until an item exists, then removes and returns the oldest.
 */
package com.norvazo.csjposlib.util;

import com.norvazo.csjposlib.core.util.QueueItem;

import java.util.Vector;

/**
 * Element queue list class
 */
public final class ElementQueue {

	private Vector elements = null;

	/**
	 * Mirrors the Vector's element count and changes only under this object's monitor.
	 */
	private int size = 0;

	public ElementQueue() {
		elements = new Vector(0);
		size = 0;
	}

	private synchronized void removeHead() {
		if (size > 0) {
			elements.removeElementAt(0);
			elements.trimToSize();
			size--;
		}
	}

	public final synchronized void enqueue(QueueItem element) {
		elements.addElement(element);
		size++;
		notify();
	}

	public final synchronized QueueItem dequeue() {
		while (size == 0) {
			try {
				wait();
			} catch (InterruptedException exp) {
			}
		}
		QueueItem item = (QueueItem) elements.firstElement();
		removeHead();
		return item;
	}

}
