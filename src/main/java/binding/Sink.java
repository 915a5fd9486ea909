package binding;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

/**
 * Receives a stream of bytes.
 */
public interface Sink extends Closeable, Flushable {
    /**
     * Transfers byteCount bytes from source into this sink. Failures surface as IOException.
     */
    void write(Buffer source, long byteCount) throws IOException;

    @Override void flush() throws IOException;

    /** Returns the timeout for this sink. */
    Timeout timeout();

    @Override void close() throws IOException;
}
