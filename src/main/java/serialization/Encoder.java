/*
 * Builds an object for a given Kotlin class from a list of parameters.
 */
package serialization;

import kotlin.reflect.KClass;

import java.util.List;

public interface Encoder {

	public Object encode(KClass descriptor, List params);
}
