/*
 * Robolectric tests of two online-resource helpers on the test Application. The first covers the
 * version gate: it refuses a resource that needs a newer app, and each refusal shows the update
 * toast once. The second covers the file cache: a bitmap stored under a resource type is read back
 * through TGlobalVar by a URL that ends in the stored file's name.
 */
package com.calmedex.ResourceOnlineLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calmedex.model.res.TResInfo;
import com.mitetra.convertermp3.utils.file.BitmapSerializer;
import com.mitetra.global.TGlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OnlineResTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusesResourcesNeedingANewerAppWithTheUpdateToast() {
        // The app is 1.0.3; parts compare as numbers, so 1.0.10 is newer.
        for (String need : new String[] {"1.0.4", "1.0.10", "2"}) {
            // getLimitCheck returning true means the resource is refused, and the message names
            // the version so a failing case shows which one.
            assertTrue(need, new TResinfoDownloadLimitHelpr(app, info(need)).getLimitCheck());
        }
        // Three refusals give three toasts, one per refusal, all with the update alert text.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(com.mitetra.video.converter.mp3.R.string.online_update_alert),
                ShadowToast.getTextOfLatestToast());

        // Equal, older, empty and null versions all pass, as does a null TResInfo, and the toast
        // count stays at 3, so a pass shows nothing.
        for (String need : new String[] {"1.0.3", "1.0", "0.9.12", "", null}) {
            assertFalse(need, new TResinfoDownloadLimitHelpr(app, info(need)).getLimitCheck());
        }
        assertFalse(new TResinfoDownloadLimitHelpr(app, null).getLimitCheck());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void keptBitmapIsReadBackByItsUrl() {
        Bitmap bitmap = Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ResFileCache cache = new ResFileCache(app, EOnlineResType.MAG_MASK_INFO.name());
        // put writes inside the app's private onlineRes folder, in a subfolder named after the
        // resource type's enum name.
        cache.put("mask.png", bitmap, new BitmapSerializer());
        assertTrue(new File(app.getDir("onlineRes", Context.MODE_PRIVATE), "MAG_MASK_INFO/mask.png").isFile());

        // The lookup finds the stored file from a URL that ends in the same file name; a name with
        // no stored file gives null.
        Bitmap back = TGlobalVar.getBitmapWithUrl("http://res.app-backend.example/mag/mask.png");
        assertEquals(5, back.getWidth());
        assertEquals(Color.BLUE, back.getPixel(4, 1));
        assertNull(TGlobalVar.getBitmapWithUrl("mag/none.png"));
    }

    private static TResInfo info(String version) {
        TResInfo info = new TResInfo();
        info.version = version;
        return info;
    }
}
