/*
 * Converts cache values to and from byte streams, letting a Cache store any object type.
 */
package com.mitetra.convertermp3.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CacheSerializer {
	void serializeToOutputStream(OutputStream os, Object data) throws IOException;
	Object deserializeFromInputStream(InputStream inputStream) throws IOException;
}
