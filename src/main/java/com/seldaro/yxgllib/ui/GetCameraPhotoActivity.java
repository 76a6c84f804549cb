/*
 * Opens the system camera so it writes a JPEG to a path from ImageDataManager, then reports that
 * path back through a local broadcast. onSaveInstanceState records that the camera was already
 * launched, so onCreate does not launch it again when the activity is recreated while the camera
 * is in front. The target path sits in a static field so it survives that recreation within the
 * same process.
 */
package com.seldaro.yxgllib.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.seldaro.yxgl.data.ImageDataManager;
import com.seldaro.yxgl.engine.AppEngine;

import java.io.File;

/**
 * Headless camera launcher. The captured path, or "" on cancel or failure, is broadcast inside the
 * app as ACTION_RECEIVE_CAMERA and the activity then finishes.
 */
public class GetCameraPhotoActivity extends Activity{
    
    private static final int REQUEST_CAMERA_IMAGE = 110;
    
    public static final String ACTION_RECEIVE_CAMERA = "action_receive_camera";
    
    public static final String EXTRA_CAMERA_PATH = "extra_camera_path";
    
    /**
     * Static so a recreated instance still knows the capture path; after a process restart it is
     * null, and onActivityResult then takes the empty-path branch.
     */
    private static String locCameraPath;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null || !savedInstanceState.containsKey("have_open_camera_flag")){
            Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            locCameraPath = ImageDataManager.getCaptureFilePath(".jpg");
            icap.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(locCameraPath)));
            // The request code must match the check in onActivityResult, or the result is
            // broadcast as a failure.
            startActivityForResult(icap, REQUEST_CAMERA_IMAGE);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("have_open_camera_flag",true);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancel, or a lost path all broadcast an empty path, so the
        // listener gets one reply either way before finish().
        if(requestCode == REQUEST_CAMERA_IMAGE && resultCode == RESULT_OK && locCameraPath != null){
            Intent intent = new Intent(ACTION_RECEIVE_CAMERA);
            intent.putExtra(EXTRA_CAMERA_PATH, locCameraPath);
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
        }else{
            Intent intent = new Intent(ACTION_RECEIVE_CAMERA);
            intent.putExtra(EXTRA_CAMERA_PATH, "");
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
        }
        finish();
    }
}
