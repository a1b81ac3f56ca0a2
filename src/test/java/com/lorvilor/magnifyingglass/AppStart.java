package com.lorvilor.magnifyingglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user opens it: the application from the manifest, the launcher activity from
 * its launcher intent. It does the host's part only: the device's back and front cameras, and the
 * user's answer to the camera prompt. Run alone, it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int JPEG = 0x21; // Robolectric's internal format for ImageFormat.JPEG

    private MainActivity activity;

    @Test
    public void start() {
        activity = startWithCamera().get();
        System.out.println(screen(activity));
        assertEquals(CameraSelector.LENS_FACING_BACK, activity.camera.getCameraInfo().getLensFacing());
    }

    @After
    public void stopCamera() throws Exception {
        stopCamera(activity);
    }

    /** The device: a back camera with a flash and 1x to 8x zoom, and a front camera. */
    private static void addCameras() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, true));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, false));
    }

    private static CameraCharacteristics camera(int lensFacing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 8f));
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{JPEG, ImageFormat.YUV_420_888, ImageFormat.PRIVATE}) {
            map.addOutputSize(format, new Size(320, 240));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return characteristics;
    }

    /** With the cameras in place, opens the launcher activity from its launcher intent. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        addCameras();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The user's answer to the last permission prompt, handed back as the system does. */
    static void answerPrompt(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The launch and the grant of the camera prompt; returns once a camera is bound. */
    static ActivityController<MainActivity> startWithCamera() {
        try {
            ActivityController<MainActivity> controller = launch();
            answerPrompt(controller.get(), true);
            waitFor(() -> controller.get().camera != null);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper while real time passes, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** CameraX's provider outlives one test: shut it down. */
    static void stopCamera(MainActivity activity) throws Exception {
        if (activity != null && activity.cameraProvider != null) {
            activity.cameraProvider.shutdownAsync().get();
        }
    }

    static String screen(MainActivity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.findViewById(android.R.id.content), "  ", text);
        Integer lens = activity.camera == null ? null : activity.camera.getCameraInfo().getLensFacing();
        text.append("lens bound: ").append(lens == null ? "none"
                : lens == CameraSelector.LENS_FACING_BACK ? "back" : "front").append('\n');
        return text.toString();
    }

    private static void describe(View view, String indent, StringBuilder text) {
        text.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            text.append(" ").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        text.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", text);
            }
        }
    }
}
