package processing;

import java.io.InputStream;
import java.io.OutputStream;

import coroutines.Continuation2;

public interface StreamCodec {

	Object createState();

	Object encode(Object value, OutputStream stream, Continuation2 continuation);

	Object decode(InputStream stream, Continuation2 continuation) throws DecodeException;
}
