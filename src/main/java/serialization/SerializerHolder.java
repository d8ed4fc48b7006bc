package serialization;

import serializer.KSerializer;

/**
 * The serializer reference is final and set once at construction.
 */
final class SerializerHolder {
	public final KSerializer serializer;

	public SerializerHolder(KSerializer serializer) {
		this.serializer = serializer;
	}
}
