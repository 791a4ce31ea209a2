/*
 * Checks under Robolectric that DownloadTemplateDialog, once shown, displays the picture, size
 * text and length text given to its setters. It also checks that the DOWNING state shows the
 * progress bar and disables the download button. Later calls on the shown dialog must then move
 * the bar's progress and hide it.
 */
package com.mitetra.convertermp3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetra.video.converter.mp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTemplateDialogTest {

    @Test
    public void showsWhatTheSettersGaveAndFollowsTheProgress() {
        DownloadTemplateDialog dialog = new DownloadTemplateDialog(RuntimeEnvironment.getApplication());
        dialog.setBackgroundRes(R.drawable.iconapp);
        dialog.setVideoSizeStr("2.4 MB");
        dialog.setVideoSecStr("00:15");
        dialog.setModelCurState(DownloadTemplateDialog.ModelState.DOWNING);
        // All setters run before show(); the views are looked up only afterwards, through
        // findViewById.
        dialog.show();

        assertNotNull(((ImageView) dialog.findViewById(R.id.download_image)).getDrawable());
        assertEquals("2.4 MB", ((TextView) dialog.findViewById(R.id.download_video_size)).getText().toString());
        assertEquals("00:15", ((TextView) dialog.findViewById(R.id.download_video_length)).getText().toString());
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // DOWNING is expected to leave the download button disabled while the bar is visible.
        assertFalse(dialog.findViewById(R.id.download_button).isEnabled());

        // The value 40 must reach the bar unchanged, and hiding must give GONE rather than
        // INVISIBLE.
        dialog.setProgressState(40);
        assertEquals(40, bar.getProgress());
        dialog.setProgressBarVisible(false);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
