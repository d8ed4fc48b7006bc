/*
 * A KSerializer that also reports serializers for its children and its type parameters;
 * Defaults.noChildSerializers returns the shared empty array from SerializerConstants.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public interface GenericSerializer extends KSerializer {

	public static abstract class Defaults {
		public static KSerializer[] noChildSerializers(GenericSerializer instance) {
			return SerializerConstants.EMPTY_SERIALIZERS;
		}
	}

	KSerializer[] childSerializers();
	KSerializer[] typeParametersSerializers();
}
