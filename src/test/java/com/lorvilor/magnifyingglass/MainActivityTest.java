/*
 * Drives MainActivity's controls on the back and front cameras that AppStart registers. It covers
 * the camera prompt and the settings round trip, the zoom slider, torch, lens switch, pause, photo
 * capture, the photo screen and the back button. Most tests begin with start, which grants the
 * prompt and waits for a bound camera; tests that need the prompt unanswered use launch instead.
 * After each test the CameraX provider is shut down.
 */
package com.lorvilor.magnifyingglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.TorchState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** MainActivity's jobs, each run from the app's start on Robolectric's cameras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @After
    public void stopCamera() throws Exception {
        AppStart.stopCamera(activity);
    }

    private void start() {
        activity = AppStart.startWithCamera().get();
    }

    /** Launches without an answer to the camera prompt yet. */
    private void launch() throws Exception {
        activity = AppStart.launch().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Tells the button icons apart by the drawable resource id that the view's background was
     * created from.
     */
    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private int lens() {
        return activity.camera.getCameraInfo().getLensFacing();
    }

    @Test
    public void cameraPromptDeniedClosesTheScreen() throws Exception {
        launch();
        // With the rationale flag set, the denial counts as an ordinary refusal. The screen then
        // finishes without ever creating a camera provider.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        AppStart.answerPrompt(activity, false);
        assertTrue(activity.isFinishing());
        assertNull(activity.cameraProvider);
    }

    @Test
    public void cameraDeniedForGoodOpensSettingsAndBindsOnReturnWithPermission() throws Exception {
        launch();
        // Without the rationale flag, the denial reads as permanent, so the screen opens the
        // permissions library's settings dialog holder and stays open.
        AppStart.answerPrompt(activity, false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Granting before the result arrives acts as the user turning the permission on in
        // settings. Binding happens later on the main looper, which is why waitFor idles it until
        // a camera appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        AppStart.waitFor(() -> activity.camera != null);
        assertEquals(CameraSelector.LENS_FACING_BACK, lens());
    }

    @Test
    public void returnFromSettingsWithoutPermissionClosesTheScreen() throws Exception {
        launch();
        AppStart.answerPrompt(activity, false);
        // Coming back from settings still without the permission finishes the screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomSliderSetsTheRatioWithinTheCameraRange() {
        start();
        ((SeekBar) activity.findViewById(R.id.zoomSeekBar)).setProgress(50);
        // Progress 50 on a 0 to 100 slider maps linearly onto the back camera's 1x to 8x range: 1
        // + 0.5 × 7 = 4.5, shown with two decimals.
        assertEquals("4.50x", ((TextView) activity.findViewById(R.id.tvZoom)).getText().toString());
        assertEquals(4.5f, activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio(), 0.001f);
    }

    @Test
    public void torchButtonTogglesTheTorchAndIsRefusedWhilePaused() {
        start();
        View light = activity.findViewById(R.id.btnLight);
        // Each click flips the torch and swaps the icon. Torch on shows the close-light icon;
        // torch off shows the open-light one.
        click(R.id.btnLight);
        assertEquals(TorchState.ON, (int) activity.camera.getCameraInfo().getTorchState().getValue());
        assertEquals(R.mipmap.ic_light_close, icon(light));
        click(R.id.btnLight);
        assertEquals(TorchState.OFF, (int) activity.camera.getCameraInfo().getTorchState().getValue());
        assertEquals(R.mipmap.ic_light_open, icon(light));

        // While paused, the torch click is refused with a toast, and the torch icon keeps its off
        // state.
        click(R.id.btnPause);
        click(R.id.btnLight);
        assertEquals("Camera is paused", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_light_open, icon(light));
    }

    @Test
    public void lensSwitchGoesBackToFrontAndResetsPauseAndZoom() {
        start();
        ((SeekBar) activity.findViewById(R.id.zoomSeekBar)).setProgress(50);
        // Zoom and pause are set before the switch so the test can see the switch undo both. The
        // pause button gets its running icon back, the slider returns to 0 and the label shows
        // "1x".
        click(R.id.btnPause);
        click(R.id.switchCameraBtn);
        assertEquals(CameraSelector.LENS_FACING_FRONT, lens());
        assertEquals(R.mipmap.ic_start, icon(activity.findViewById(R.id.btnPause)));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.zoomSeekBar)).getProgress());
        assertEquals("1x", ((TextView) activity.findViewById(R.id.tvZoom)).getText().toString());
        click(R.id.switchCameraBtn);
        assertEquals(CameraSelector.LENS_FACING_BACK, lens());
    }

    @Test
    public void lensSwitchBeforeTheCameraArrivesIsRefused() throws Exception {
        launch();
        // Right after launch the prompt is still unanswered, so no provider exists yet. The switch
        // is refused with a toast and isBack keeps its starting value of true.
        click(R.id.switchCameraBtn);
        assertEquals("Camera provider is not initialized", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isBack);
    }

    @Test
    public void pauseUnbindsAndResumeRebindsTheLensInUse() {
        start();
        click(R.id.switchCameraBtn);
        // The capture use case is saved before pausing. This lets the test check afterwards that
        // pausing unbound it from the provider, not just cleared the camera field.
        ImageCapture capture = activity.imageCapture;
        click(R.id.btnPause);
        assertNull(activity.camera);
        assertFalse(activity.cameraProvider.isBound(capture));
        assertEquals(R.mipmap.ic_pause, icon(activity.findViewById(R.id.btnPause)));
        assertEquals("paused", ShadowToast.getTextOfLatestToast());
        // Resuming binds the lens that was chosen before the pause, here the front one.
        click(R.id.btnPause);
        assertEquals(CameraSelector.LENS_FACING_FRONT, lens());
        assertEquals(R.mipmap.ic_start, icon(activity.findViewById(R.id.btnPause)));
    }

    @Test
    public void takePhotoIsRefusedWhilePausedAndReportsACameraClosedDuringCapture() {
        ActivityController<MainActivity> controller = AppStart.startWithCamera();
        activity = controller.get();
        // A capture tried while paused is refused with a toast and opens no dialog.
        click(R.id.btnPause);
        click(R.id.takePhoto);
        assertEquals("Camera is paused", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.btnPause);
        // An accepted capture shows a "Taking photo..." dialog. Stopping the activity while the
        // dialog is up makes the capture fail, which closes the dialog and shows the failure
        // toast.
        click(R.id.takePhoto);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Taking photo...", shadowOf((AlertDialog) dialog).getMessage().toString());
        controller.pause().stop();
        AppStart.waitFor(() -> !dialog.isShowing());
        assertEquals("Photo capture failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoScreenShowsTheSavedImage() throws Exception {
        // Writes a 40 by 30 JPEG through MediaStore, so the photo screen can be tested without
        // taking a capture.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "2026-12-16-10-00-00-000");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class)
                .putExtra("uri", uri.toString());
        // The image's URI travels as a string extra, which is the form ImageShowActivity parses.
        ImageShowActivity screen = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable();
        // Reading back the written 40 by 30 size shows that the bitmap was decoded from the stream
        // behind that URI.
        assertEquals(40, shown.getBitmap().getWidth());
        assertEquals(30, shown.getBitmap().getHeight());
    }

    @Test
    public void backButtonClosesTheScreen() {
        start();
        // The back button finishes the activity.
        click(R.id.backButton);
        assertTrue(activity.isFinishing());
    }
}
