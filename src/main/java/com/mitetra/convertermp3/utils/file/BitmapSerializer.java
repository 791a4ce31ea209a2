package com.mitetra.convertermp3.utils.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a Bitmap as a PNG. Reading decodes whatever image the stream holds, or gives null.
 */
public class BitmapSerializer implements CacheSerializer {

    protected Bitmap.CompressFormat format() {
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    public void serializeToOutputStream(OutputStream out, Object obj) throws IOException {
        ((Bitmap) obj).compress(format(), 100, out);
    }

    @Override
    public Object deserializeFromInputStream(InputStream in) throws IOException {
        return BitmapFactory.decodeStream(in);
    }
}
