/*
 * Checks, under Robolectric, TGlobalVar's ad-id lookup on its singleton and FLaunchAD's stored
 * launch image URL. The first test reads one id before and after putting entries in the ids map.
 * The second reports no Wi-Fi before storing the URL.
 */
package com.mitetra.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.mitetra.comlib.util.FLaunchAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ad ids: the ids map answers first; a missing or empty id falls back to the app's BuildConfig
 * field. The launch ad keeps its image URL.
 */
@RunWith(RobolectricTestRunner.class)
public class TGlobalVarTest {

    @Test
    public void idsMapAnswersAndFallsBackToBuildConfig() {
        TGlobalVar vars = TGlobalVar.instance();
        // With nothing put yet, this key answers its fallback value.
        assertEquals("YOUR_PLACEMENT_ID_RINGTONE", vars.getAdIdFromIdsMap("RINGCTOP_INTERSTIAL_AD_ID"));
        vars.addKeyValueToIdsMap("RINGCTOP_INTERSTIAL_AD_ID", "online-ring");
        // An empty string is put for the main key so the lookup must treat it as missing and still
        // answer the fallback.
        vars.addKeyValueToIdsMap("MAIN_INTESTIAL_AD_ID", "");
        assertEquals("online-ring", vars.getAdIdFromIdsMap("RINGCTOP_INTERSTIAL_AD_ID"));
        assertEquals("YOUR_PLACEMENT_ID_MAIN", vars.getAdIdFromIdsMap("MAIN_INTESTIAL_AD_ID"));
        // A key with neither a map entry nor a fallback field gives null.
        assertNull(vars.getAdIdFromIdsMap("NO_SUCH_AD_ID"));
    }

    @Test
    public void launchAdImageUrlIsKeptOnADeviceWithoutWifi() {
        Application app = RuntimeEnvironment.getApplication();
        // Giving the Wi-Fi type a null NetworkInfo in the shadow makes the device report no Wi-Fi
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        FLaunchAD.setLaunchADImageWithUrl(app, "http://ad.example/launch.jpg");
        // The stored string comes back unchanged through the same Application context.
        assertEquals("http://ad.example/launch.jpg", FLaunchAD.getLaunchADImageUrl(app));
    }
}
