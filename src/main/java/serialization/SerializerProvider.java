package serialization;

import kotlinx.serialization.KSerializer;
import types.TypeDescriptor;

/**
 * Maps a type descriptor to the serializer used for it.
 */
public interface SerializerProvider {

	KSerializer serializerFor(TypeDescriptor descriptor);
}
