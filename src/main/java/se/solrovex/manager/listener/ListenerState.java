/*
 * Per-listener switch and backlog of deferred callbacks used by AbsQueuedResponseListener.
 */
package se.solrovex.manager.listener;

import java.util.LinkedList;
import java.util.List;

public class ListenerState {

	public boolean active = false;
	public List<Runnable> queue = new LinkedList<Runnable>();

}
