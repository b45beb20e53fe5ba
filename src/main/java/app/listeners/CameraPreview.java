/*
 * Shows a camera preview on a SurfaceView. It registers itself as the surface callback, starts the
 * preview when the surface is created, and restarts it through showPreview whenever the surface
 * changes. The camera in mCamera can be swapped through showPreview or setCamera.
 */
package app.listeners;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder mHolder;
    public Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    public void showPreview(Camera camera) {
        // With no surface there is nothing to attach the preview to, so the call does nothing.
        if (mHolder.getSurface() == null) {
            return;
        }
        // The old preview is stopped before the camera is swapped and reattached; failures here,
        // such as a camera that was not previewing, are ignored.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {}
        setCamera(camera);
        try {
            // The display has to be set before startPreview so the frames have a target.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d("View", "Error starting camera preview: " + e.getMessage());
        }

    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    try {
        // With a null camera the surface stays blank until showPreview supplies one.
        if(mCamera != null) {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        }
    } catch (IOException e) {
        Log.d("View", "Error setting camera preview: " + e.getMessage());
    }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            showPreview(mCamera);
    }
}
