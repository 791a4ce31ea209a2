/*
 * Robolectric test of app startup. The package's only launcher activity is the splash screen,
 * which starts HomeActivity and finishes. Home then shows two tabs, the gear and six tiles, each
 * shown and carrying text. The texts helper joins the text of a view tree, and the test prints a
 * summary of the screen built from it.
 */
package com.mitetra.convertermp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitetra.convertermp3.ui.NavigationTabView;
import com.mitetra.video.converter.mp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: the launcher named in the manifest opens HomeActivity, which shows two tabs and the
 * tiles. Run alone (README) it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithTabsAndTiles() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one activity in the package answers MAIN with the LAUNCHER category.
        assertEquals(1, launchers.size());
        assertEquals(SplashScreenActivity.class.getName(), launchers.get(0).activityInfo.name);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
        // Home is built from the very intent the splash started, so it gets whatever the splash
        // put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        NavigationTabView tabs = (NavigationTabView) home.findViewById(R.id.home_navibar);
        assertEquals(2, tabs.getChildCount());
        StringBuilder screen = new StringBuilder("Home screen\n  tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            screen.append(" [").append(texts(tabs.getChildAt(i))).append(']');
        }
        // Only the tabs line is compared; the heading before the first newline is cut off.
        assertEquals("  tabs: [Video] [Hot]", screen.substring(screen.indexOf("\n") + 1));

        screen.append("\n  settings: ").append(texts(home.findViewById(R.id.img_setting)));
        int[] tiles = {R.id.edit_video, R.id.music_list, R.id.music_select, R.id.ring_edit,
                R.id.mp3_download, R.id.video_show};
        screen.append("\n  tiles:");
        for (int id : tiles) {
            View tile = home.findViewById(id);
            assertTrue(tile.isShown());
            assertFalse(texts(tile).isEmpty());
            // Every tile must be shown and carry some text, and the tiles line lists them in this
            // order.
            screen.append(" [").append(texts(tile)).append(']');
        }
        System.out.println(screen);
    }

    /**
     * A TextView gives its own text. A group gives its children's non-empty texts, depth first,
     * joined by single spaces. Any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    // Spaces go only between texts, so empty children leave no doubled or trailing
                    // space.
                    all.append(all.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return all.toString();
    }
}
