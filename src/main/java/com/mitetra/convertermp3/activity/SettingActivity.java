/*
 * Shows the app's settings screen, with its name and version, and wires two rows. The back row
 * leaves like the system back key, and the rate row calls SysConfig and then opens the store page
 * for this package.
 */
package com.mitetra.convertermp3.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmedex.activity.SysConfig;
import com.mitetra.video.converter.mp3.R;

/**
 * Settings screen opened by the home gear: a back button, the app name and version, and a rate
 * row that records the five-star rating and opens the app's store page.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_rate).setOnClickListener(this);

        TextView versionView = (TextView) findViewById(R.id.setting_version);
        // The version name from the package manager fills the ui_setting_version format string, so
        // it reads whatever versionName the installed package declares.
        versionView.setText(getString(R.string.ui_setting_version, getVersionName()));
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, because one listener, this activity, serves both rows
        // set in onCreate.
        switch (v.getId()) {
            case R.id.setting_back:
                onBackPressed();
                break;
            case R.id.setting_rate:
                rateApp();
                break;
            default:
                break;
        }
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package queried is always this app's own, so the exception is not expected; the
            // label then shows an empty version.
            return "";
        }
    }

    /**
     * Same store page as MusicListActivity's rate dialog.
     */
    private void rateApp() {
        // SysConfig runs before the intent is built, so it is called even when no app can open the
        // store link.
        SysConfig.givefivestarrate();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // With no activity able to view the URL, only the stack trace is printed and the
            // screen stays open.
            e.printStackTrace();
        }
    }
}
