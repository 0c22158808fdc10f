/*
 * Holds at most one camera. openDriver opens and sets it up, startPreview runs the preview and
 * starts a refocus cycle, and requestPreviewFrame delivers one frame per call. stopPreview and
 * closeDriver undo these steps in reverse. The public methods are synchronized on the instance,
 * and those that touch the camera check camera and previewing first, so calls made out of order do
 * nothing instead of failing.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera on the scan screen's surface, runs its preview and hands single preview
 * frames (NV21 bytes with their width and height) to a handler for decoding.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    /**
     * After each focus attempt, whether it succeeded or not, the next one starts this long later,
     * so focus is retried every 2 s while previewing.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Camera.Size previewSize;
    /**
     * Bound to the looper of the thread that builds the manager, so refocus runs there;
     * stopPreview removes pending runs.
     */
    private final Handler focusHandler = new Handler();
    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            autoFocus();
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * A second call while open returns at once and does not attach the new holder.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        // Camera.open returns null when the device has no back-facing camera, and that case is
        // reported as an IOException.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No camera");
        }
        // Auto focus is chosen only when it is listed as supported. A failure while setting
        // parameters leaves the camera's defaults in place.
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Keep the camera's own settings.
        }
        // The scan screen is portrait.
        theCamera.setDisplayOrientation(90);
        // On failure the camera is released before rethrowing, so a failed open holds no camera
        // and camera stays null.
        try {
            theCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            theCamera.release();
            throw e;
        }
        // Assigned only after setup succeeds. The preview size is read once here so frame
        // callbacks can use it.
        camera = theCamera;
        Camera.Parameters parameters = camera.getParameters();
        previewSize = parameters == null ? null : parameters.getPreviewSize();
    }

    public synchronized void closeDriver() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            autoFocus();
        }
    }

    /**
     * Pending refocus runs are removed first. Clearing the one-shot callback cancels a frame
     * request made before the stop.
     */
    public synchronized void stopPreview() {
        focusHandler.removeCallbacks(focusTask);
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what: obj is the NV21 bytes, arg1 and
     * arg2 the frame's width and height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Does nothing when no preview runs. Each call sets a callback that fires once, so the
        // caller must ask again for every further frame.
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // Asks the camera for the size when none was read at open. A frame is dropped if
                // the handler, the data or the size is missing.
                Camera.Size size = previewSize;
                if (size == null && cam != null) {
                    size = cam.getParameters().getPreviewSize();
                }
                if (handler != null && data != null && size != null) {
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    /**
     * Returns early unless previewing, so a refocus posted before stopPreview ends here.
     */
    private synchronized void autoFocus() {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
                }
            });
        } catch (RuntimeException e) {
            // When autoFocus throws, the retry is still scheduled, so the cycle keeps going.
            focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }
}
