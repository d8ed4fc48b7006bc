/*
 * Looks up the KSerializer for a given Kotlin class.
 */
package serialization;

import kotlinx.serialization.KSerializer;
import kotlin.reflect.KClass;

public interface SerializerProvider {

	KSerializer serializerFor(KClass descriptor);
}
