/*
 * Shows a live camera preview in a SurfaceView and wraps the legacy Camera API for flash, zoom,
 * focus and capture. start opens the camera chosen by the static cameraId and applies the
 * persisted flash mode. The surface callbacks then bind the preview display. Each surface change
 * picks preview and picture sizes and resizes the view inside its RelativeLayout parent; on the
 * follow-up change caused by that resize, it sets camera parameters and starts the preview. The
 * flash mode is static, so all instances share it and the "flash" preference. stop releases the
 * camera, and start calls it first so a reopen drops any camera already held.
 */
package sk.talberel.photo.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.util.List;

import sk.talberel.photo.editor.helpers.AppPreferences;
import sk.talberel.photo.editor.helpers.Config;

/**
 * Camera preview surface built on the {@link Camera} API. Opens the selected
 * camera, picks the largest picture size and the preview size closest to the
 * view's aspect ratio, resizes itself to fit its parent and handles flash,
 * zoom and focus.
 * <p>
 * If a center position is set with #setCenterPosition(int, int), the resized
 * view is positioned around that point within its parent.
 * </p>
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String CAMERA_PARAM_ORIENTATION = "orientation";

	private static final String LOG_TAG = "CameraPreview";

	private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
	private static final String CAMERA_PARAM_PORTRAIT = "portrait";

	private SurfaceHolder mHolder;
	/**
	 * Counts nested surfaceChanged calls: 1 for a call from the surface, 2 when a failed
	 * startPreview retries from inside doSurfaceChanged.
	 */
	private int mSurfaceChangedCallDepth = 0;
	/**
	 * A negative X means no center has been set, so resizing leaves the margins alone.
	 */
	private int mCenterPosX = -1;
	private int mCenterPosY;

	protected Camera mCamera;
	protected Camera.Size mPreviewSize;
	protected List<Camera.Size> mPreviewSizeList;
	public Camera.Size pictureSize;
	protected List<Camera.Size> mPicturesSizeList;
	/**
	 * True after a resize has been requested and until the surfaceChanged it triggers finishes
	 * configuring; while set, sizes are not recomputed.
	 */
	protected boolean mSurfaceConfiguring = false;

	/**
	 * Index of the camera to open on the next start; if the device has no camera with this index,
	 * the back-facing camera is used instead.
	 */
	public static int cameraId;

	public CameraView(Context context) {
		super(context);
		start();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		start();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		start();
	}

	/**
	 * Flash modes; next() cycles AUTO to ON to OFF and back to AUTO, because OFF overrides it, so
	 * cycling never reaches TORCH.
	 */
	public static enum Flash {
		AUTO, ON, OFF {
			@Override
			public Flash next() {

				return AUTO;
			}
		},
		TORCH;

		public Flash next() {
			return Flash.values()[ordinal() + 1];
		}
	}

	/**
	 * Opens the camera and reads its supported sizes; it must run before the surface callbacks,
	 * which all use mCamera. Any failure, including a camera that cannot be opened, is swallowed
	 * and leaves the fields as set so far.
	 */
	public void start() {
		try {
			// Releases any camera this view already holds, so the open below does not find it
			// still in use.
			stop();

			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// In a layout editor there is no camera, so only the surface callback is registered.
			if (isInEditMode()) {

				return; // Nothing else to do!
			}

			int correctCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				if (Camera.getNumberOfCameras() > cameraId)
					correctCameraId = cameraId;
			}
			// Falls back to the default Camera.open if opening by index throws.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				try {
					mCamera = Camera.open(correctCameraId);

				} catch (Throwable e) {

					mCamera = Camera.open();
				}
			else
				mCamera = Camera.open();
			Camera.Parameters params = mCamera.getParameters();
			mPreviewSizeList = params.getSupportedPreviewSizes();
			mPicturesSizeList = params.getSupportedPictureSizes();

			// Stored values 0, 1 and 2 map to AUTO, ON and OFF; any other value keeps the current
			// static mode.
			int flash = AppPreferences.getInstance().getInt("flash");
			switch (flash) {
			case 0:
				CameraView.flash = Flash.AUTO;
				break;
			case 1:
				CameraView.flash = Flash.ON;
				break;
			case 2:
				CameraView.flash = Flash.OFF;
				break;

			default:
				break;
			}
			setFlash();
		} catch (Throwable ex) {

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (Throwable t) {
			try {
				mCamera.release();
				mCamera = null;
			} catch (Throwable ex) {
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {

			// The depth is decremented on both paths, so a thrown exception does not leave the
			// count raised.
			mSurfaceChangedCallDepth++;
			doSurfaceChanged(width, height);
			mSurfaceChangedCallDepth--;
		} catch (Throwable ex) {
			mSurfaceChangedCallDepth--;

		}
	}

	/**
	 * Runs in two passes when the view must change size. The first pass computes sizes, requests a
	 * relayout and returns. The surfaceChanged caused by that relayout skips size selection,
	 * because mSurfaceConfiguring is true, and goes on to set parameters and start the preview. If
	 * no relayout is needed, both steps happen in one pass.
	 */
	private void doSurfaceChanged(int width, int height) {

		// The preview is stopped before new preview parameters are applied.
		mCamera.stopPreview();

		Camera.Parameters cameraParams = mCamera.getParameters();
		boolean portrait = isPortrait();

		if (!mSurfaceConfiguring) { // Prevent Surface changed recursion

			determinePreviewSize(portrait, width, height);

			if (Config.DEVELOPMENT)
				Log.v(LOG_TAG, "Desired Preview Size - w: " + width + ", h: " + height);
			mSurfaceConfiguring = adjustSurfaceLayoutSize(mPreviewSize, portrait, width, height);
			// Continue executing this method if this method is recursively calling itself
			// on call stack or if we didn't layout for configuring.
			if (mSurfaceConfiguring && (mSurfaceChangedCallDepth <= 1))
				return;
		}
		configureCameraParameters(cameraParams, portrait); // Actually set Camera parameters
		// Cleared so the next surface change selects sizes again.
		mSurfaceConfiguring = false;

		try {
			mCamera.startPreview();
		}

		catch (Exception ex) {
			// A rejected preview size is removed from the list and selection is retried with the
			// rest. The retry runs at depth 2, so it configures and starts in the same call even
			// if it requests another relayout. With an empty list it stops trying.
			Log.w(LOG_TAG, "Failed to start preview: " + ex.getMessage());

			// Remove failed size
			mPreviewSizeList.remove(mPreviewSize);
			mPreviewSize = null;

			// Reconfigure if possible
			if (mPreviewSizeList.size() > 0) {
				surfaceChanged(null, 0, width, height);
			} else {
				Log.w(LOG_TAG, "Gave up starting preview");
			}
		}
		// Called after every pass that reaches here, including one whose startPreview failed, so a
		// retry can call it twice.
		if (null != mPreviewReadyCallback) {
			mPreviewReadyCallback.onPreviewReady();
		}
	}

	/**
	 * Chooses the picture size with the greatest width and the preview size whose aspect ratio is
	 * nearest the requested one. Camera sizes are landscape, so in portrait the view's width and
	 * height are swapped first. Example: a portrait 1080x1920 view asks for ratio 1920/1080 ≈
	 * 1.78; between 640x480 (1.33, diff 0.44) and 1280x720 (1.78, diff 0), the latter wins. Ties
	 * keep the earlier entry, and an empty preview list leaves mPreviewSize null.
	 */
	protected void determinePreviewSize(boolean portrait, int reqWidth, int reqHeight) {

		int reqPreviewWidth; // requested width in terms of camera hardware
		int reqPreviewHeight; // requested height in terms of camera hardware
		if (portrait) {
			reqPreviewWidth = reqHeight;
			reqPreviewHeight = reqWidth;
		} else {
			reqPreviewWidth = reqWidth;
			reqPreviewHeight = reqHeight;
		}
		if (Config.DEVELOPMENT) {
			Log.v(LOG_TAG, "Listing all supported preview sizes");
			for (Camera.Size size : mPreviewSizeList) {
				Log.v(LOG_TAG, "  w: " + size.width + ", h: " + size.height);
			}
			Log.v(LOG_TAG, "Listing all supported picture sizes");
		}
		pictureSize = mPicturesSizeList.get(0);

		// Pick the widest supported picture size
		for (int i = 0; i < mPicturesSizeList.size(); i++) {
			if (mPicturesSizeList.get(i).width > pictureSize.width) {

				pictureSize = mPicturesSizeList.get(i);
			}
		}
		// Go down the supported preview sizes list and pick the one with
		// the closest aspect ratio.

		final float reqPreviewRatio = reqPreviewWidth / (float) reqPreviewHeight;
		float curAspectRatioDiff = Float.MAX_VALUE;
		Camera.Size bestPreviewSize = null;
		for (Camera.Size psize : mPreviewSizeList) {
			final float aspectRatio = psize.width / (float) psize.height;
			final float aspectRatioDiff = Math.abs(reqPreviewRatio - aspectRatio);

			if (aspectRatioDiff < curAspectRatioDiff) {
				curAspectRatioDiff = aspectRatioDiff;
				bestPreviewSize = psize;
			}
		}
		mPreviewSize = bestPreviewSize;
	}

	/**
	 * Resize the view so the preview fits into the available space with its aspect ratio kept.
	 * 
	 * @return True if re-layout was required
	 */
	protected boolean adjustSurfaceLayoutSize(Camera.Size previewSize, boolean portrait, int availableWidth, int availableHeight) {
		// In portrait the preview's long side (its width) becomes the view height. The smaller of
		// the two scales is used so both sides fit. Example: portrait, preview 1280x720, space
		// 1080x1800: hScale 1800/1280 = 1.406 and wScale 1080/720 = 1.5, so the view becomes
		// 1012x1800.
		final float previewWidth;
		final float previewHeight;
		if (portrait) {
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
		} else {
			previewWidth = previewSize.height;
			previewHeight = previewSize.width;
		}
		final float hScale = availableHeight / previewWidth;
		final float wScale = availableWidth / previewHeight;
		final float fitToParentScale = (hScale < wScale) ? hScale : wScale;

		{
			// Scale, and position around the center point if one is set.
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
			// The layout params cast above must be RelativeLayout.LayoutParams, so the parent must
			// be a RelativeLayout.
			final int newHeight = (int) (previewWidth * fitToParentScale);
			final int newWidth = (int) (previewHeight * fitToParentScale);

			if (Config.DEVELOPMENT) {
				Log.v(LOG_TAG, "Preview Layout Size - w: " + newWidth + ", h: " + newHeight);
				Log.v(LOG_TAG, "Scale factor: " + fitToParentScale);
			}

			// Set the height of the CameraPreview
			if (newWidth != getWidth() || newHeight != getHeight()) {

				// When a center is set, the margins place the view's middle on that point; for
				// example, center (540, 960) and size 1012x1800 give top 60 and left 34.
				layoutParams.height = newHeight;
				layoutParams.width = newWidth;

				if (mCenterPosX >= 0) {
					layoutParams.topMargin = mCenterPosY - (newHeight / 2);
					layoutParams.leftMargin = mCenterPosX - (newWidth / 2);
				}

				setLayoutParams(layoutParams); // this will trigger another surfaceChanged invocation.
				return true;
			}
		}

		// Returns false when the size already matches, so the caller configures the camera in this
		// same pass.
		return false;
	}

	/** Set the center position of this View within its parent. */
	public void setCenterPosition(int x, int y) {
		mCenterPosX = x;
		mCenterPosY = y;
	}

	/**
	 * Set any camera parameter that will diverge from camera API defaults.
	 */
	protected void configureCameraParameters(Camera.Parameters cameraParams, boolean portrait) {
		// Before Froyo the orientation is passed as a string parameter. Later versions map the
		// display rotation to the camera display orientation, with 90 for rotation 0, and need the
		// context to be an Activity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			if (portrait) {
				cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_PORTRAIT);
			} else {
				cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);
			}
		} else {

			Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();

			int angle;
			switch (display.getRotation()) {
			case Surface.ROTATION_0: // This is display orientation
				angle = 90; // This is camera orientation
				break;
			case Surface.ROTATION_90:
				angle = 0;
				break;
			case Surface.ROTATION_180:
				angle = 270;
				break;
			case Surface.ROTATION_270:
				angle = 180;
				break;
			default:
				angle = 90;
				break;
			}

			Log.v(LOG_TAG, "angle: " + angle);

			mCamera.setDisplayOrientation(angle);

		}

		// Requires the preview size chosen by determinePreviewSize; the picture size is the widest
		// one found there.
		cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		cameraParams.setPictureSize(pictureSize.width, pictureSize.height);

		if (Config.DEVELOPMENT) {
			Log.v(LOG_TAG, "Preview Actual Size - w: " + mPreviewSize.width + ", h: " + mPreviewSize.height);
		}

		// Continuous picture focus is used only when the camera lists it.
		if (cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		mCamera.setParameters(cameraParams);
	}

	/**
	 * Static, so the mode is shared by all instances and outlives them; start and nextFlash keep
	 * it in step with the "flash" preference.
	 */
	private static Flash flash = Flash.AUTO;

	/**
	 * Advances the mode, applies it to the camera and stores its code (AUTO 0, ON 1, OFF 2) in
	 * preferences.
	 */
	public Flash nextFlash() {
		flash = flash.next();
		setFlash();
		switch (flash) {
		case AUTO:
			AppPreferences.getInstance().setInt("flash", 0);
			break;
		case OFF:
			AppPreferences.getInstance().setInt("flash", 2);
			break;
		case ON:
			AppPreferences.getInstance().setInt("flash", 1);
			break;

		default:
			break;
		}

		return flash;
	}

	/**
	 * Applies the shared mode to the open camera; a null camera or a rejected mode is ignored,
	 * because all throwables are caught.
	 */
	public void setFlash() {
		try {
			Camera.Parameters params = mCamera.getParameters();
			switch (CameraView.flash) {
			case AUTO:
				params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				break;
			case OFF:
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				break;
			case ON:
				params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				break;
			case TORCH:
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				break;

			default:
				break;
			}
			mCamera.setParameters(params);
		} catch (Throwable t) {

		}
	}

	public Flash getFlash() {
		return flash;
	}

	public void stopPreview() {
		try {
			if (mCamera == null)
				return;
			mCamera.stopPreview();
		} catch (Throwable t) {

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		stop();
	}

	/**
	 * Stops the preview and releases the camera so it can be opened again; a null camera returns
	 * at once.
	 */
	public void stop() {
		try {
			if (mCamera == null)
				return;

			mCamera.stopPreview();
			mCamera.release();

			mCamera = null;

		} catch (Throwable t) {

		}
	}

	public boolean isPortrait() {
		// Based on the device configuration, not on the view dimensions.
		final int orientation = getContext().getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void setOneShotPreviewCallback(Camera.PreviewCallback callback) {

		if (mCamera == null)
			return;
		mCamera.setOneShotPreviewCallback(callback);
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		if (mCamera == null)
			return;
		mCamera.setPreviewCallback(callback);
	}

	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {

		}
	};

	/**
	 * Takes a picture with no raw callback; the JPEG data goes to the given callback. Does nothing
	 * if the camera is not open.
	 */
	public void takePictureCallback(Camera.PictureCallback pictureCallback) {
		if (mCamera == null)
			return;
		mCamera.takePicture(shutterCallback, null, pictureCallback);
	}

	public Camera.Size getPreviewSize() {
		return mPreviewSize;
	}

	public interface PreviewReadyCallback {
		public void onPreviewReady();
	}

	/**
	 * Notified at the end of each configuration pass; null disables it.
	 */
	PreviewReadyCallback mPreviewReadyCallback = null;

	public void setOnPreviewReady(PreviewReadyCallback cb) {
		mPreviewReadyCallback = cb;
	}

	/**
	 * Moves exactly one zoom step per call, whatever the size of the distance change. The value is
	 * clamped to 0..getMaxZoom().
	 */
	public void handleZoom(float oldDist, float newDist) {
		try {
			Camera.Parameters params = mCamera.getParameters();
			if (!params.isZoomSupported())
				return;
			// Any running autofocus is cancelled before the zoom is changed.
			mCamera.cancelAutoFocus();
			int maxZoom = params.getMaxZoom();
			int currentZoom = params.getZoom();
			if (newDist > oldDist) {

				if (currentZoom < maxZoom)
					currentZoom = currentZoom + 1;
			} else if (newDist < oldDist) {
				if (currentZoom > 0)
					currentZoom = currentZoom - 1;

			}
			// Equal distances leave the zoom level as it was but still reapply the parameters.
			params.setZoom(currentZoom);
			mCamera.setParameters(params);
		} catch (Throwable t) {

		}
	}

	/**
	 * Starts a single autofocus if the camera supports auto focus mode; the result is ignored.
	 * Requires an open camera, since mCamera is used without a null check.
	 */
	public void handleFocus(MotionEvent event) {

		Camera.Parameters params = mCamera.getParameters();
		final int pointerIndex = event.findPointerIndex(event.getPointerId(0));
		final float x = event.getX(pointerIndex);
		final float y = event.getY(pointerIndex);

		// Get the supported focus modes
		List<String> focusModes = params.getSupportedFocusModes();

		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {

				}
			});
		}
	}
}
