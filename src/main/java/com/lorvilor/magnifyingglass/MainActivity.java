/*
 * Runs a CameraX magnifier screen with live preview, a zoom slider, a torch switch, a front or
 * back lens switch, a pause that releases the camera, and photo capture into the device's image
 * collection. onCreate asks for camera permission through EasyPermissions (code 1), and initCamera
 * then obtains the provider asynchronously and calls bindPreview. bindPreview rebuilds the preview
 * and capture use cases and resets the torch and zoom. switchCamera and pausePreview both go
 * through bindPreview. The fields camera, cameraProvider and imageCapture are null until a binding
 * exists, and camera and imageCapture become null again while paused. isBack, isPause and
 * isFlashOn are kept in step with the button icons by those same methods.
 */
package com.lorvilor.magnifyingglass;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.lorvilor.magnifyingglass.databinding.ActivityMainBinding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Inflated in onCreate; each view field below is taken from it in initializeViews.
     */
    private ActivityMainBinding activityMainBinding;

    private ImageView backButton;
    private ImageView btnLight;
    private ImageView switchCameraBtn;
    private SeekBar zoomSeekBar;
    private TextView tvZoom;

    private PreviewView previewView;
    /**
     * Set by the latest bindPreview and cleared by a pause; torch and zoom check it before acting.
     */
    Camera camera;

    /**
     * Assigned once in initCamera's listener; null means the provider never arrived, and
     * switchCamera and pausePreview then refuse.
     */
    ProcessCameraProvider cameraProvider;

    /**
     * Capture use case of the current binding; null before the first binding and while paused.
     */
    ImageCapture imageCapture;

    /**
     * A new dialog is made for each capture; onDestroy dismisses the last one.
     */
    ProgressDialog progressDialog;
    /**
     * Lens of the current binding; pausePreview reads it to resume on the same lens. It starts
     * true because initCamera binds the back lens.
     */
    Boolean isBack = true;
    Boolean isFlashOn = false;

    /**
     * True only between the two taps of the pause button, or until a lens switch rebinds.
     */
    Boolean isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's ad check runs inside this call, before the window flags and content below
        // are set.
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity's check, so it prepares an interstitial for later checks, such
        // as the return-to-foreground check in GlassApplication.
        AdsManager.loadInterstitialAd(this);
        // Window features can only be requested before content is added, so this must stay ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The AppCompat bar and the framework bar are each hidden when present; at most one of
        // them normally exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        activityMainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(activityMainBinding.getRoot());
        initializeViews();
        // Without the permission the camera is bound later, from onPermissionsGranted, through the
        // request code below.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {

            initCamera();
        }else {
            // Code 1 marks the camera request in onPermissionsGranted and onPermissionsDenied.
            EasyPermissions.requestPermissions(this,"Camera permission is required",1,Manifest.permission.CAMERA);
        }
    }

    private void initializeViews() {
        // 初始化控件
        backButton = activityMainBinding.backButton;
        switchCameraBtn = activityMainBinding.switchCameraBtn;
        zoomSeekBar= activityMainBinding.zoomSeekBar;
        tvZoom = activityMainBinding.tvZoom;
        previewView = activityMainBinding.previewView;
        btnLight = activityMainBinding.btnLight;
        // 返回按钮点击事件
        backButton.setOnClickListener(v -> {
                onBackPressed();
        });

        // 摄像头切换按钮点击事件
        switchCameraBtn.setOnClickListener(v -> {
            switchCamera();
        });

        // 缩放SeekBar进度变化监听
        zoomSeekBar.setMax(100);
        // Progress is set before the listener is attached, so startup does not call zoom while
        // camera is still null.
        zoomSeekBar.setProgress(0);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress calls such as the reset in bindPreview;
                // zoom reads the slider itself instead of this argument.
                zoom();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 操作开始时的回调
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 操作结束时的回调
            }
        });

        // 手电筒按钮点击事件
        btnLight.setOnClickListener(v -> {
            // While paused, camera and imageCapture are null, so the torch and capture actions are
            // turned away with a message first.
            if (isPause) {
                Toast.makeText(this, "Camera is paused", Toast.LENGTH_SHORT).show();
            } else {
                toggleFlashlight();
            }
        });

        // 拍照按钮点击事件
        activityMainBinding.takePhoto.setOnClickListener(v -> {
            if (isPause) {
                Toast.makeText(this, "Camera is paused", Toast.LENGTH_SHORT).show();
            } else {
                checkStoragePermission();
            }
        });

        // 暂停按钮点击事件
        activityMainBinding.btnPause.setOnClickListener(v -> {
            pausePreview();
        });
    }

    /**
     * The flag and icon change at once, without waiting for the result that enableTorch returns.
     */
    private void toggleFlashlight() {
        if (camera != null) {
            CameraControl cameraControl = camera.getCameraControl();
            if (isFlashOn) {
                cameraControl.enableTorch(false);
                btnLight.setBackgroundResource(R.mipmap.ic_light_open);
                isFlashOn = false;
            } else {
                cameraControl.enableTorch(true);
                btnLight.setBackgroundResource(R.mipmap.ic_light_close);
                isFlashOn = true;
            }
        } else {
            Toast.makeText(this, "Camera is not initialized", Toast.LENGTH_SHORT).show();
        }
    }


    private void zoom(){
        if (camera != null) {
            // 获取当前缩放状态
            ZoomState zoomState = camera.getCameraInfo().getZoomState().getValue();
            if (zoomState != null) {
                // 计算当前缩放比例
                float minZoomRatio = zoomState.getMinZoomRatio();
                float maxZoomRatio = zoomState.getMaxZoomRatio();
                // Maps 0 to 100 linearly onto the lens range; 100f keeps the division in floating
                // point. With min 1.0, max 8.0 and progress 50: 1.0 + 0.5 × 7.0 = 4.5, shown as
                // "4.50x".
                float zoomRatio = minZoomRatio + (zoomSeekBar.getProgress() / 100f) * (maxZoomRatio - minZoomRatio);

                // 设置缩放
                camera.getCameraControl().setZoomRatio(zoomRatio);

                // Formatting without a locale uses the default one, so the decimal separator can
                // be a comma.
                tvZoom.setText(String.format("%.2f", zoomRatio) + "x");
            } else {
                Toast.makeText(this, "Zoom state is not available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The listener runs on the main executor, so bindPreview can touch views directly.
     */
    private  void initCamera(){
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
               // get() returns at once here because the listener fires only after the future
               // completes. On failure, the error is printed and shown, and cameraProvider stays
               // null.
               cameraProvider = cameraProviderFuture.get();
                // The first binding always uses the back lens, matching the initial value of
                // isBack.
                bindPreview(cameraProvider, previewView, CameraSelector.DEFAULT_BACK_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Camera initialization failed", Toast.LENGTH_SHORT).show();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10及以上版本，不需要请求 WRITE_EXTERNAL_STORAGE 权限
            takePhoto();
        } else {
            // Code 2 brings a later grant back to takePhoto through onPermissionsGranted.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePhoto();
            } else {
                EasyPermissions.requestPermissions(this, "Storage permission is required", 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }


    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider,
                             @NonNull PreviewView previewView,
                             CameraSelector cameraSelector) {
        // Unbinding first releases earlier use cases, so a lens change rebinds cleanly. Preview
        // and capture are rebuilt on every call. Unbinding turns the torch off, so its flag and icon
        // go back to off, and the new binding starts at the lowest zoom, so the slider and label
        // go back there.
        cameraProvider.unbindAll();
        isFlashOn = false;
        btnLight.setBackgroundResource(R.mipmap.ic_light_open);
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        imageCapture = new ImageCapture.Builder().build();
        // Ties the use cases to this activity's lifecycle and returns the Camera that zoom and the
        // torch use. If no camera matches the selector this throws before camera is reassigned.
        camera = cameraProvider.bindToLifecycle(this,cameraSelector, preview, imageCapture);
        // This fires the slider listener only when progress was non-zero; zoom then applies the
        // new camera's minimum ratio and replaces "1x" with a formatted value such as "1.00x".
        activityMainBinding.zoomSeekBar.setProgress(0);
        activityMainBinding.tvZoom.setText("1x");
    }

    /**
     * The flag flips only after bindPreview returns, so a throw there leaves isBack describing the
     * previous lens.
     */
    private void switchCamera() {
        if (cameraProvider == null) {
            Toast.makeText(this, "Camera provider is not initialized", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isBack) {
            bindPreview(cameraProvider, previewView, CameraSelector.DEFAULT_FRONT_CAMERA);
            isBack = false;
        } else {
            bindPreview(cameraProvider, previewView, CameraSelector.DEFAULT_BACK_CAMERA);
            isBack = true;
        }
        // Rebinding also ends a pause, so the pause icon and flag go back to running.
        activityMainBinding.btnPause.setBackgroundResource(R.mipmap.ic_start);
        isPause = false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void takePhoto() {
        if (imageCapture == null) {
            Toast.makeText(this, "ImageCapture is not initialized", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Taking photo...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Locale.US keeps the digits ASCII; the millisecond field makes names from separate taps
        // differ.
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                .format(new Date());

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29, which is what "greater than P" selects; older
        // versions use the collection's default folder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image");
        }

        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions
                .Builder(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                .build();

        // Callbacks run on the main thread, so the dialog, Toast and startActivity are used
        // directly.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                progressDialog.dismiss();
                // With no saved uri the dialog closes and no message or navigation follows.
                if (outputFileResults.getSavedUri() != null) {
                    Toast.makeText(MainActivity.this, "The photo has been saved to the photo album", Toast.LENGTH_SHORT).show();
                    // 跳转到显示图片的页面
                    Intent intent = new Intent(MainActivity.this, ImageShowActivity.class);
                    // Sent as a string under the key "uri", which ImageShowActivity has to read by
                    // that name.
                    intent.putExtra("uri", outputFileResults.getSavedUri().toString());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                progressDialog.dismiss();
                Log.e("MainActivity", "Photo capture failed: " + exception.getMessage(), exception);
                Toast.makeText(MainActivity.this, "Photo capture failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pausing unbinds everything and drops camera and imageCapture; resuming rebinds on the lens
     * given by isBack, which also resets the torch and zoom.
     */
    private void pausePreview() {
        if (cameraProvider != null) {
            if (!isPause) {
                activityMainBinding.btnPause.setBackgroundResource(R.mipmap.ic_pause);
                cameraProvider.unbindAll(); // 暂停预览
                camera = null; // 释放相机引用
                imageCapture = null; // 释放拍照对象引用
                Toast.makeText(this, "paused", Toast.LENGTH_SHORT).show();
                isPause = true;
            } else {
                activityMainBinding.btnPause.setBackgroundResource(R.mipmap.ic_start);

                if (!isBack) {
                    bindPreview(cameraProvider, previewView, CameraSelector.DEFAULT_FRONT_CAMERA); // 重新绑定预览
                } else {
                    bindPreview(cameraProvider, previewView, CameraSelector.DEFAULT_BACK_CAMERA); // 重新绑定预览
                }
                isPause = false;
            }
        } else {
            Toast.makeText(this, "Camera provider is not initialized", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The provider is null here when camera permission was never granted or initialisation
        // failed.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        // Dismissing here keeps a dialog from outliving the activity if it is destroyed during a
        // capture.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        // Code 1 binds the camera and code 2 resumes the photo that was waiting on storage
        // permission.
        if (requestCode == 1) {
            initCamera();
        }else if (requestCode == 2){
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 处理权限拒绝的情况
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            // A denied storage request leaves the screen open; a denied camera request closes it.
            if (requestCode == 1) {
               //没有相机权限就退出此界面
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera permission is checked on return from settings, even when the storage request
        // opened them. When granted, initCamera runs again and rebinds the back lens.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // 检查权限是否已经被授予
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                //拒绝了 相机权限则返回上一个界面
               finish();
            }else {
                initCamera();

            }
        }
    }
}
