/*
 * Package-private holder that keeps one KSerializer in a final field.
 */
package serialization;

import kotlinx.serialization.KSerializer;

final class SerializerHolder {
	public final KSerializer serializer;

	public SerializerHolder(KSerializer serializer) {
		this.serializer = serializer;
	}
}
