/*
 * Builds the home screen from the activity_main layout, makes this fragment the click listener of
 * its seven buttons, and routes each click by view id to a screen or an external link. The four
 * file-browsing entries (video, music select, ring edit, music list) check read and write storage
 * permission on API 18 and later. Each opens its activity when both are granted and otherwise asks
 * for them under its own request code. The settings button and the two link buttons skip that
 * check. HomeAdListener feeds in ad state by setting isReloadAd and preRequestTime and calling
 * applyAdView, which swaps the shown ad view and then calls registAdView.
 */
package com.mitetra.convertermp3.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.test.sdk.ngach.R;
import com.mitetra.ads.wallmode.FotoMode3Wall;
import com.mitetra.convertermp3.activity.musicCrop.RingCropListActivity;
import com.mitetra.convertermp3.activity.musicCrop.SelectMusicActivity;
import com.mitetra.convertermp3.activity.videoCrop.VideoSelectActivity;
import com.mitetra.convertermp3.application.Constants;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.ui.CustomStyleDialog;
import com.mitetra.convertermp3.ui.SAutoBgButton;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Host view passed with the ad to registerImpression in registAdView.
     */
    private ViewGroup mAdContainer = null;
    private SAutoBgButton mSetting = null;
    private View editVideo = null;
    private View musicList = null;
    private View musicSelect = null;
    private View ringEdit = null;
    private View mp3Download = null;
    private View videoShow = null;
    /**
     * registAdView goes ahead only while this is non-null.
     */
    private FotoMode3Wall nativeWall;
    /**
     * Ad view currently shown; applyAdView detaches it from its parent before putting a new one in
     * its place.
     */
    public FotoMode3Wall curFbView = null;
    /**
     * Wall-clock milliseconds of the last successful ad load, written by HomeAdListener.adLoaded;
     * 0 until then.
     */
    long preRequestTime = 0;

    private static final String TAG = "HomeFragment";
    /**
     * True until an ad loads, and true again after a failure or delay; package-private so
     * HomeAdListener can write it.
     */
    boolean isReloadAd = true;

    /**
     * Request codes given to requestReadPermission, one per storage-gated entry: 1 video, 2 music
     * list, 3 music select, 4 ring edit.
     */
    private static final int PERMISSION_REQUEST_VIDEO = 1;
    private static final int PERMISSION_REQUEST_MUSIC = 2;
    private static final int PERMISSION_REQUEST_SELECT = 3;
    private static final int PERMISSION_REQUEST_RINGEDIT = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_main,container,false);
        // Buttons are wired before the view is handed back, so they respond as soon as the screen
        // shows.
        init(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the com.mitetra.video.converter.mp3 resource class; an id
        // matching no case does nothing.
        switch (v.getId()) {
            case com.mitetra.video.converter.mp3.R.id.edit_video:
                // Below API 18 the screen opens with no permission check at all.
                if (!hasJellyBeanMr2()){
                    onShowVideoList();
                } else {
                    // Both storage permissions must be granted; if either one is missing, request
                    // code 1 tags this entry's request.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        onShowVideoList();
                    }else{
                        requestReadPermission(PERMISSION_REQUEST_VIDEO);
                    }
                }

                break;
            // Same gate as the video entry, with request code 3.
            case com.mitetra.video.converter.mp3.R.id.music_select:
                if (!hasJellyBeanMr2()){
                    onShowMusicSelect();
                } else {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        onShowMusicSelect();
                    }else{
                        requestReadPermission(PERMISSION_REQUEST_SELECT);
                    }
                }
                break;
            // Same gate, with request code 4.
            case com.mitetra.video.converter.mp3.R.id.ring_edit:
                if (!hasJellyBeanMr2()){
                    onShowRingEdit();
                } else {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        onShowRingEdit();
                    }else{
                        requestReadPermission(PERMISSION_REQUEST_RINGEDIT);
                    }
                }
                break;
            // Same gate, with request code 2.
            case com.mitetra.video.converter.mp3.R.id.music_list:
                if (!hasJellyBeanMr2()){
                    onShowMusicList();
                } else {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        onShowMusicList();
                    }else{
                        requestReadPermission(PERMISSION_REQUEST_MUSIC);
                    }
                }
                break;
            // The two link entries open a web address and need no storage permission.
            case com.mitetra.video.converter.mp3.R.id.mp3_download:
                goMp3Download();
                break;
            case com.mitetra.video.converter.mp3.R.id.video_show:
                goVideoShow();
                break;
            case com.mitetra.video.converter.mp3.R.id.img_setting:
                Intent intent = new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
                // The settings screen slides up from the bottom while the hold animation keeps the
                // home screen in place; it must follow startActivity to apply to that launch.
                getActivity().overridePendingTransition(com.mitetra.video.converter.mp3.R.anim.push_bottom_in, com.mitetra.video.converter.mp3.R.anim.hold);
                break;


        }
    }

    /**
     * True on API 18 (JELLY_BEAN_MR2) and above; onClick uses it to decide whether to check
     * storage permission.
     */
    public boolean hasJellyBeanMr2(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Opens VideoSelectActivity sliding in from the right; the other three screen openers slide in
     * with push_left_in.
     */
    public void onShowVideoList() {
        Intent videoIntent = new Intent(getActivity(),VideoSelectActivity.class);
        startActivity(videoIntent);
        getActivity().overridePendingTransition(com.mitetra.video.converter.mp3.R.anim.push_right_in, com.mitetra.video.converter.mp3.R.anim.hold);
    }

    public void onShowMusicList() {
        Intent listIntent = new Intent(getActivity(),MusicListActivity.class);
        startActivity(listIntent);
        getActivity().overridePendingTransition(com.mitetra.video.converter.mp3.R.anim.push_left_in, com.mitetra.video.converter.mp3.R.anim.hold);
    }

    public void onShowMusicSelect() {
        Intent listIntent = new Intent(getActivity(),SelectMusicActivity.class);
        startActivity(listIntent);
        getActivity().overridePendingTransition(com.mitetra.video.converter.mp3.R.anim.push_left_in, com.mitetra.video.converter.mp3.R.anim.hold);
    }

    public void onShowRingEdit() {
        Intent listIntent = new Intent(getActivity(),RingCropListActivity.class);
        startActivity(listIntent);
        getActivity().overridePendingTransition(com.mitetra.video.converter.mp3.R.anim.push_left_in, com.mitetra.video.converter.mp3.R.anim.hold);
    }

    /**
     * Opens a fixed link through an ACTION_VIEW intent; if no app can handle it, the
     * ActivityNotFoundException is printed and the tap does nothing.
     */
    public void goMp3Download(){
        String urlString ="https://ad.apps.fm/DkPkNqpbXyyZ9rlvFB7TTa5px440Px0vtrw1ww5B54xNK9z491D6XdiiT2B2I3T73D1J3gwNeDehfvCgjKZOmUuMtubqy1k1xaTseRZcJ2gK7TLzfTqRm2BjyVT4kc4Q";
        try{
            Intent intent=new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(urlString));
            startActivity(intent);
        }
        catch(ActivityNotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Works like goMp3Download, with a different fixed link.
     */
    public void goVideoShow(){
        String urlString ="https://ad.apps.fm/x_0jFIroznL53zMHVYdzuK5px440Px0vtrw1ww5B54xOo5hN7oifMFJV1CrIlUKXluVoMB0P0dv0zzGzXFSBGrxiKzLaOivJNQD0ik22OPpA7mjnA7V6THnCSaf52pzr";
        try{
            Intent intent=new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(urlString));
            startActivity(intent);
        }
        catch(ActivityNotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isReloadAd){
            long time = System.currentTimeMillis();
            if (time-preRequestTime>20*1000){
            }
        }
    }

    /**
     * Finds each button in the inflated view and sets this fragment as its listener; an id missing
     * from the layout makes findViewById return null and the next call throw.
     */
    private void init(View view) {
        mSetting = (SAutoBgButton)view.findViewById(com.mitetra.video.converter.mp3.R.id.img_setting);
        mSetting.setOnClickListener(this);
        editVideo = view.findViewById(com.mitetra.video.converter.mp3.R.id.edit_video);
        editVideo.setOnClickListener(this);
        musicList = view.findViewById(com.mitetra.video.converter.mp3.R.id.music_list);
        musicList.setOnClickListener(this);
        musicSelect = view.findViewById(com.mitetra.video.converter.mp3.R.id.music_select);
        musicSelect.setOnClickListener(this);
        ringEdit = view.findViewById(com.mitetra.video.converter.mp3.R.id.ring_edit);
        ringEdit.setOnClickListener(this);
        mp3Download = view.findViewById(com.mitetra.video.converter.mp3.R.id.mp3_download);
        mp3Download.setOnClickListener(this);
        videoShow = view.findViewById(com.mitetra.video.converter.mp3.R.id.video_show);
        videoShow.setOnClickListener(this);
    }

    /**
     * Detaches the previous ad from its parent, reloads the new one and registers it.
     */
    public void applyAdView(FotoMode3Wall adView) {
        if (adView != null) {
            // The old ad is detached only while it still has a parent; a null or already detached
            // curFbView is skipped.
            if (curFbView != null && curFbView.getParent() != null) {
                ((ViewGroup) curFbView.getParent()).removeView(curFbView);
            }
            // The new ad is prepared with the current activity before it becomes curFbView.
            adView.reloadView(getActivity(), 1);
            this.curFbView = adView;
            // registAdView reads curFbView, so the field must be set first.
            registAdView();
        }
    }

    /**
     * Calls registerImpression on curFbView with the activity and mAdContainer, but only when both
     * curFbView and nativeWall are non-null.
     */
    public void registAdView() {
        if (curFbView != null && nativeWall != null) {
            {
                curFbView.registerImpression(getActivity(), mAdContainer);
            }
        }
    }

    /**
     * When Android reports that a rationale should be shown for the write permission, which
     * happens after an earlier denial, popDialog is shown instead of the system prompt. Otherwise
     * read, write and write-settings are requested together under recode.
     */
    private void requestReadPermission(int recode){
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            popDialog(recode);
        }else{
            ActivityCompat.requestPermissions( getActivity(),
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS },
                    recode);
        }
    }

    /**
     * Explains why storage access is needed. Its negative (OK) button opens this app's details
     * page in system Settings so the user can grant access there, and its positive button only
     * closes the dialog.
     */
    private void popDialog(int recode){
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(com.mitetra.video.converter.mp3.R.string.permission_dialog);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(com.mitetra.video.converter.mp3.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The details screen expects a package: URI naming this app.
                            Uri uri = Uri.fromParts("package", Constants.getPackageName(getContext()), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        builder.setPositiveButton(com.mitetra.fotophotoselector.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        CustomStyleDialog dialog = builder.create();
        // A touch outside does not dismiss it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
