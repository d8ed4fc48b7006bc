/*
 * Holds a shared zero-length KSerializer array, returned by
 * GenericSerializer.Defaults.noChildSerializers.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public abstract class SerializerConstants {
	public static final KSerializer[] EMPTY_SERIALIZERS = new KSerializer[0];
}
