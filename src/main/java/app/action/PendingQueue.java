/*
 * Appends session strings to one static ConcurrentLinkedQueue that any thread may add to.
 */
package app.action;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class PendingQueue {
    private static final Queue queue = new ConcurrentLinkedQueue();

    public static void enqueue(String session) {
        queue.add(session);
    }
}
