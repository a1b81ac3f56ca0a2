/*
 * Inflates activity_main.xml without a parent and keeps typed references to its views, each looked
 * up once by id in the private constructor. Instances come only from inflate, and the caller
 * decides where the root returned by getRoot goes.
 */
package com.lorvilor.magnifyingglass.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import com.lorvilor.magnifyingglass.R;

/**
 * View binding for res/layout/activity_main.xml, as the build's view binding would generate it.
 */
public final class ActivityMainBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView btnLight;
    @NonNull
    public final Button btnPause;
    @NonNull
    public final PreviewView previewView;
    @NonNull
    public final ImageView switchCameraBtn;
    @NonNull
    public final Button takePhoto;
    @NonNull
    public final TextView tvZoom;
    @NonNull
    public final SeekBar zoomSeekBar;

    private ActivityMainBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.backButton);
        btnLight = rootView.findViewById(R.id.btnLight);
        btnPause = rootView.findViewById(R.id.btnPause);
        previewView = rootView.findViewById(R.id.previewView);
        switchCameraBtn = rootView.findViewById(R.id.switchCameraBtn);
        takePhoto = rootView.findViewById(R.id.takePhoto);
        tvZoom = rootView.findViewById(R.id.tvZoom);
        zoomSeekBar = rootView.findViewById(R.id.zoomSeekBar);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, inflate returns the layout's own root view,
        // so this cast holds only while that root stays a RelativeLayout.
        return new ActivityMainBinding((RelativeLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
