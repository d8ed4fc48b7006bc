/*
 * Buffers a raw input stream so that small reads during parsing are served from memory; closing
 * the wrapper closes the wrapped stream.
 */
package app.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Wraps an opened asset stream for reading (ConfigManager's config.xml, ContentStringUtils' asset
 * files).
 */
public final class StreamWrapper {

    private StreamWrapper() {
    }

    public static InputStream wrap(InputStream in) {
        return new BufferedInputStream(in);
    }
}
