/*
 * Holds one Object instance created at class load and returned by every getSentinel call.
 */
package serialization;

public abstract class Sentinel {

	private static final Object sentinel = new Object();

	public static final Object getSentinel() {
		return sentinel;
	}
}
