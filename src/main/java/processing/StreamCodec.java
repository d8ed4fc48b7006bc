/*
 * Encodes values to an OutputStream and decodes them from an InputStream in Kotlin suspend form,
 * and supplies a state object through createState.
 */
package processing;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

public interface StreamCodec {

	Object createState();

	Object encode(Object value, OutputStream stream, Continuation continuation);

	Object decode(InputStream stream, Continuation continuation) throws DecodeException;
}
