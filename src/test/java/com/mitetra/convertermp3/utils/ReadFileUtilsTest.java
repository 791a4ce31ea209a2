/*
 * Checks round trips through ReadFileUtils under its root path: text with a non-ASCII letter and a
 * newline, a serializable list, and bitmaps saved as PNG or JPEG. Each reader answers null for a
 * name that was never written. For the bitmaps, the first byte of each saved file tells which
 * encoder wrote it, and both files must decode back to 4 by 3 pixels.
 */
package com.mitetra.convertermp3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadFileUtilsTest {

    @Test
    public void keepsStringsObjectsAndBitmapsUnderItsFolder() throws Exception {
        // The é and the newline check that the text comes back whole, with no re-encoding or
        // trimming.
        ReadFileUtils.saveStringData("héllo\nworld", "note.txt");
        assertTrue(new File(ReadFileUtils.getRootPath(), "note.txt").isFile());
        assertEquals("héllo\nworld", ReadFileUtils.getStringFromFile("note.txt"));
        assertNull(ReadFileUtils.getStringFromFile("none.txt"));

        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        ReadFileUtils.saveSerializableDataToFile(list, "list.bin");
        // The read gives an equal list, compared with equals, not the same instance.
        assertEquals(list, ReadFileUtils.readSerializableDataFromFile("list.bin"));
        assertNull(ReadFileUtils.readSerializableDataFromFile("none.bin"));

        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ReadFileUtils files = new ReadFileUtils();
        // The extension picks the format: PNG for .png (any case), JPEG otherwise.
        files.saveBitmap("pic.PNG", bitmap);
        files.saveBitmap("pic.jpg", bitmap);
        // 0x89 opens the PNG signature and 0xFF opens the JPEG start-of-image marker, so this byte
        // shows the upper-case .PNG still chose PNG.
        assertEquals((byte) 0x89, firstByte("pic.PNG"));
        assertEquals((byte) 0xFF, firstByte("pic.jpg"));
        for (String name : new String[] {"pic.PNG", "pic.jpg"}) {
            Bitmap back = files.getBitmap(name);
            assertEquals(4, back.getWidth());
            assertEquals(3, back.getHeight());
        }
        // Only the PNG pixel is compared exactly, since JPEG is lossy and its red may shift.
        assertEquals(Color.RED, files.getBitmap("pic.PNG").getPixel(1, 1));
        assertNull(files.getBitmap("none.png"));
    }

    /**
     * Reads the whole saved file, found through getFileFullPath, and keeps byte 0.
     */
    private static byte firstByte(String name) throws Exception {
        return Files.readAllBytes(Paths.get(ReadFileUtils.getFileFullPath(name)))[0];
    }
}
