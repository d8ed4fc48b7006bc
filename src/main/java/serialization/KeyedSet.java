/*
 * Exposes a set of keys through its single keys method.
 */
package serialization;

import java.util.Set;

public interface KeyedSet {

	Set keys();
}
