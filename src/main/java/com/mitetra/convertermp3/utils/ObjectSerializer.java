package com.mitetra.convertermp3.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Stores one Serializable object with Java serialization. It serves both file caches: the
 * FileCache of this package and that of utils.file, whose serializer contracts are the same.
 */
public class ObjectSerializer implements CacheSerializer,
        com.mitetra.convertermp3.utils.file.CacheSerializer {

    /**
     * data must be Serializable. The stream is flushed, not closed: its owner closes it.
     */
    @Override
    public void serializeToOutputStream(OutputStream os, Object data) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(data);
        oos.flush();
    }

    /**
     * A stream that holds no object of a known class fails with IOException.
     */
    @Override
    public Object deserializeFromInputStream(InputStream inputStream) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(inputStream);
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
