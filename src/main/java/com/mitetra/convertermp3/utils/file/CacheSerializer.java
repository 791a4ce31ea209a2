package com.mitetra.convertermp3.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * cache content stream serializer interface ,subclass must override save/read methods
 *
 */
public interface CacheSerializer {

    /**
     * Writes obj to out. The caller opens and closes the stream.
     */
    void serializeToOutputStream(OutputStream out, Object obj)
            throws IOException;

    Object deserializeFromInputStream(InputStream in) throws IOException;
}
