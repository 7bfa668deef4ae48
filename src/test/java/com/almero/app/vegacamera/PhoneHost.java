package com.almero.app.vegacamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.filterfw.core.AsyncRunner;
import android.filterfw.core.Filter;
import android.filterfw.core.GLEnvironment;
import android.filterpacks.videosrc.SurfaceTextureSource;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.VendorCamera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.almero.app.vegacamera.data.AppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part that Robolectric lacks, played for the tests: its camera (the lists it reports,
 * a JPEG for each shot, bursts), its recorder (an output file and size ticks), its media store (rows
 * with _data), its GL context and filter graphs' opening, and the start of the app on it. The
 * shadows are set for every test in robolectric.properties, so that all tests share one sandbox.
 */
public final class PhoneHost {

	/** The colour of the picture that the camera takes next. */
	public static int sPictureColor = Color.RED;

	private PhoneHost() {
	}

	/** Launches Camera as a first start does, on a phone with a back and a front camera. */
	public static ActivityController<Camera> Launch() {
		return Launch(new Intent(RuntimeEnvironment.getApplication(), Camera.class));
	}

	public static ActivityController<Camera> Launch(Intent intent) {
		return Launch(Camera.class, intent);
	}

	/** Launches Camera or VideoCamera for the intent, as a first start does. */
	public static <T extends Camera> ActivityController<T> Launch(Class<T> activity, Intent intent) {
		SetUp();
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).create().start()
				.resume().visible().windowFocusChanged(true);
		Idle();
		// A first start shows the tips tour; the user steps through it with its right button.
		Camera camera = controller.get();
		for (int i = 0; i < 5 && TipsPage(camera) != null; i++) {
			TipsPage(camera).findViewById(R.id.right_btn).performClick();
			Idle();
		}
		return controller;
	}

	/** The phone's cameras, storage, battery, media store and camcorder profiles. */
	public static void SetUp() {
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// One storage for the whole run, since the app keeps its paths for the life of its process.
		ShadowEnvironment.setExternalStorageDirectory(new File("target", "sdcard").getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaProvider.sInserted.clear();
		sPictureColor = Color.RED;
		sPicture = null;
		for (int id = 0; id < 2; id++) {
			for (int quality : new int[] {0, 1, 4, 5, 6, 1000, 1001, 1004, 1005, 1006}) {
				int height = quality % 1000 == 6 ? 1080 : quality % 1000 == 5 || quality % 1000 == 1 ? 720 : 480;
				ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(30, quality,
						MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12000000, 30,
						height * 16 / 9, height, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
			}
		}
	}

	/** The tips page that shows, one for each way of holding the phone; null once the tour ends. */
	public static View TipsPage(Camera camera) {
		ViewGroup tips = (ViewGroup) camera.findViewById(R.id.camera_tips_tree);
		for (int i = 0; tips != null && i < tips.getChildCount(); i++) {
			if (tips.getChildAt(i).getVisibility() == View.VISIBLE) {
				return tips.getChildAt(i);
			}
		}
		return null;
	}

	public static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera device that the app holds. */
	public static android.hardware.Camera Device(Camera camera) {
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		return data.GetDevice().getCamera();
	}

	/** The first preview frame and focus result, which ready the shutter. */
	public static void Preview(Camera camera) {
		android.hardware.Camera device = Device(camera);
		shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		shadowOf(device).invokeAutoFocusCallback(true, device);
		Idle();
	}

	/** Waits, idling the main looper, until the app's own threads have made the condition true (at most 5 s). */
	public static boolean Await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			Idle();
		}
		return condition.getAsBoolean();
	}

	/** A tap: down and up at (x, y) of the view. */
	public static void Tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Idle();
	}

	/**
	 * The JPEGs in the folder once there are count of them that read as pictures and the media store
	 * has a row for each (fewer on time-out).
	 */
	public static File[] AwaitPictures(File folder, int count) throws InterruptedException {
		File[] saved = new File[0];
		for (int i = 0; i < 250; i++) {
			Thread.sleep(20);
			Idle();
			saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
			boolean whole = saved.length >= count && MediaProvider.sInserted.size() >= count;
			for (File file : saved) {
				whole &= BitmapFactory.decodeFile(file.getPath()) != null;
			}
			if (whole) break;
		}
		return saved;
	}

	public static byte[] Jpeg(int color) {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/**
	 * The phone's camera: it reports the phone's lists, answers a shot with a JPEG, and with
	 * snapshot-burst-num = N sends N shots until stopBurstShot.
	 */
	@Implements(android.hardware.Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		static volatile boolean bBurstStopped;
		@RealObject private android.hardware.Camera mCamera;

		@Implementation
		protected android.hardware.Camera.Parameters getParameters() {
			android.hardware.Camera.Parameters p = super.getParameters();
			if (p.get("horizontal-view-angle") == null) {
				p.set("picture-size-values", "4160x3120,3264x2448,2048x1536,1600x1200,1280x960,640x480");
				p.set("picture-size", "4160x3120");
				p.set("preview-size-values", "1920x1080,1280x720,960x720,800x480,640x480");
				p.set("preview-size", "640x480");
				p.set("video-size-values", "1920x1080,1280x720,640x480");
				p.set("hfr-size-values", "1280x720,800x480");
				p.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
				p.set("iso-values", "auto,ISO100,ISO200,ISO400,ISO800");
				p.set("scene-mode-values", "auto,hdr,night");
				p.set("almero-hdr-values", "off,on");
				p.set("focus-mode-values", "auto,continuous-picture,continuous-video,infinity,macro");
				p.set("flash-mode-values", "off,on,auto,torch");
				p.set("max-num-focus-areas", 1);
				p.set("max-num-metering-areas", 1);
				p.set("max-exposure-compensation", 2);
				p.set("min-exposure-compensation", -2);
				p.set("exposure-compensation-step", "1");
				p.set("horizontal-view-angle", "60");
				p.set("vertical-view-angle", "45");
				p.set("focal-length", "4.0");
				p.set("zoom-supported", "true");
				p.set("max-zoom", 30);
				StringBuilder ratios = new StringBuilder("100");
				for (int i = 1; i <= 30; i++) {
					ratios.append(',').append(100 + i * 10);
				}
				p.set("zoom-ratios", ratios.toString());
			}
			return p;
		}

		@Implementation
		protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
			takePicture(shutter, raw, null, jpeg);
		}

		@Implementation
		protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
				PictureCallback jpeg) {
			// The phone answers on the looper of the thread that opened the camera, or the main one:
			// never on a camera worker's own looper (the dual camera's), which opened none.
			if (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
				new Handler(Looper.getMainLooper()).post(() -> takePicture(shutter, raw, postview, jpeg));
				return;
			}
			String burst = getParameters().get("snapshot-burst-num");
			int count = Math.max(1, burst == null ? 1 : Integer.parseInt(burst));
			bBurstStopped = false;
			sShotParameters = ";" + getParameters().flatten() + ";";
			for (int i = 0; i < count && !bBurstStopped; i++) {
				if (shutter != null) shutter.onShutter();
				if (jpeg != null) jpeg.onPictureTaken(sPicture != null ? sPicture : Jpeg(sPictureColor), mCamera);
			}
		}
	}

	/** The firmware's burst stop, which ends the camera's burst, and its low-light notices, kept in sLLSNotify for a test to send. */
	@Implements(VendorCamera.class)
	public static class PhoneVendorCamera {
		static VendorCamera.LLSNotifyCallback sLLSNotify;

		@Implementation
		protected static void stopBurstShot(android.hardware.Camera camera, int count) {
			PhoneCamera.bBurstStopped = true;
		}

		@Implementation
		protected static void setLLSNotifyCallback(android.hardware.Camera camera, VendorCamera.LLSNotifyCallback cb) {
			sLLSNotify = cb;
		}
	}

	/** The phone's recorder: it writes its output file and, while recording, reports its size (806) each second. */
	@Implements(MediaRecorder.class)
	public static class PhoneRecorder extends ShadowMediaRecorder {
		@RealObject private MediaRecorder mRecorder;
		private final Handler mHandler = new Handler(Looper.getMainLooper());

		/** The capture rate that time lapse set on the last recorder (0: none). */
		public static double sCaptureRate;

		@Implementation
		protected void setCaptureRate(double fps) {
			sCaptureRate = fps;
		}

		@Resetter
		public static void resetRate() {
			sCaptureRate = 0;
		}

		@Implementation
		protected void start() {
			super.start();
			_Write();
			_Tick(1);
		}

		private void _Tick(int second) {
			mHandler.postDelayed(() -> {
				if (getState() == STATE_RECORDING) {
					_Write();
					if (getInfoListener() != null) getInfoListener().onInfo(mRecorder, 806, second * 100000);
					_Tick(second + 1);
				}
			}, 1000);
		}

		private void _Write() {
			try (FileOutputStream out = getOutputPath() != null ? new FileOutputStream(getOutputPath(), true)
					: new FileOutputStream(getOutputFileDescriptor())) {
				out.write(new byte[100000]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The phone's media store: keeps the rows it is given, _data included, and answers queries on them. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase mDb;
		public static final List<Uri> sInserted = Collections.synchronizedList(new ArrayList<Uri>());

		@Override
		public boolean onCreate() {
			mDb = SQLiteDatabase.create(null);
			return true;
		}

		/** images, video, files: one table each, with the columns that the rows bring. */
		private String _Table(Uri uri) {
			String table = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "files";
			mDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
			return table;
		}

		private void _Columns(String table, ContentValues values) {
			// Counted from the schema: a cached "SELECT *" keeps the columns it was first prepared with.
			for (String key : values.keySet()) {
				if (DatabaseUtils.queryNumEntries(mDb, "pragma_table_info('" + table + "')", "name=?", new String[] {key}) == 0)
					mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
			}
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			String table = _Table(uri);
			_Columns(table, values);
			Uri row = ContentUris.withAppendedId(uri, mDb.insert(table, null, values));
			sInserted.add(row);
			return row;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String table = _Table(uri);
			try {
				String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
				return mDb.query(table, projection, id != null ? "_id=" + Long.parseLong(id) : selection,
						id != null ? null : args, null, null, order);
			} catch (RuntimeException e) {
				return null; // a column that no row has brought yet
			}
		}

		@Override
		public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
			String table = _Table(uri);
			_Columns(table, values);
			String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
			return mDb.update(table, values, id != null ? "_id=" + Long.parseLong(id) : selection, id != null ? null : args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			String table = _Table(uri);
			String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
			return mDb.delete(table, id != null ? "_id=" + Long.parseLong(id) : selection, id != null ? null : args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** A row's file, as the media store opens it. */
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try (Cursor row = query(uri, new String[] {"_data"}, null, null, null)) {
				if (row == null || !row.moveToFirst()) throw new FileNotFoundException(uri.toString());
				return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
			}
		}

		/** The media store's scan of a saved picture answers with the uri of its row. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			try (Cursor row = query(images, new String[] {"_id"}, "_data=?", new String[] {arg}, null)) {
				if (row != null && row.moveToFirst())
					out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(images, row.getLong(0)));
			}
			return out;
		}
	}
	/** The phone's YUV encoder, which compressToJpeg reaches natively: NV21 to RGB, then the JPEG codec. */
	@Implements(YuvImage.class)
	public static class PhoneYuvImage {
		@RealObject private YuvImage mImage;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
			byte[] yuv = mImage.getYuvData();
			int w = mImage.getWidth();
			int[] argb = new int[rect.width() * rect.height()];
			for (int y = 0; y < rect.height(); y++) {
				for (int x = 0; x < rect.width(); x++) {
					int px = rect.left + x;
					int py = rect.top + y;
					int uv = w * mImage.getHeight() + (py / 2) * w + (px & ~1);
					float l = 1.164f * ((yuv[py * w + px] & 0xff) - 16);
					int v = (yuv[uv] & 0xff) - 128;
					int u = (yuv[uv + 1] & 0xff) - 128;
					argb[y * rect.width() + x] = Color.rgb(_Clamp(l + 1.596f * v), _Clamp(l - 0.813f * v - 0.391f * u),
							_Clamp(l + 2.018f * u));
				}
			}
			return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}

		private static int _Clamp(float c) {
			return Math.max(0, Math.min(255, Math.round(c)));
		}
	}
	/**
	 * The phone's GPU as far as a read-back goes: glReadPixels gives the camera's preview frame
	 * (sPreviewFrame, scaled to the size read) as RGBA, bottom row first.
	 */
	@Implements(GLES20.class)
	public static class PhoneGles extends ShadowGLES20 {
		public static volatile Bitmap sPreviewFrame;

		@Implementation
		protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
			if (sPreviewFrame == null) return;
			Bitmap frame = Bitmap.createScaledBitmap(sPreviewFrame, width, height, true);
			ByteBuffer out = (ByteBuffer) pixels;
			for (int row = height - 1; row >= 0; row--) {
				for (int col = 0; col < width; col++) {
					int c = frame.getPixel(col, row);
					out.put((byte) Color.red(c)).put((byte) Color.green(c)).put((byte) Color.blue(c)).put((byte) 255);
				}
			}
		}
	}

	/** The phone's Wi-Fi Direct channel closes; Robolectric's has no connection behind it to close. */
	@Implements(android.net.wifi.p2p.WifiP2pManager.Channel.class)
	public static class PhoneP2pChannel {
		@Implementation
		protected void close() {
		}
	}

	/** The phone's Wi-Fi Direct discovery, answered on the main looper; off (bOff), discovery and a connect's cancel answer BUSY. */
	@Implements(WifiP2pManager.class)
	public static class PhoneP2pManager extends ShadowWifiP2pManager {
		public static volatile boolean bOff;

		@Implementation
		protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
			_Answer(listener);
		}

		@Implementation
		protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
			_Answer(listener);
		}

		private static void _Answer(WifiP2pManager.ActionListener listener) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (bOff) listener.onFailure(WifiP2pManager.BUSY);
				else listener.onSuccess();
			});
		}
	}

	/** The phone's toast is made only on a thread with a looper, as the platform's is. */
	@Implements(Toast.class)
	public static class PhoneToast extends ShadowToast {
		@Implementation
		protected void __constructor__(Context context) {
			if (Looper.myLooper() == null) {
				throw new RuntimeException("Can't toast on a thread that has not called Looper.prepare()");
			}
			super.__constructor__(context);
		}
	}

	/** The phone's GL context: EGL calls succeed, and a context made off the UI thread is up only once the UI thread has handled what was posted to it (EGL set-up is slow). */
	@Implements(GLEnvironment.class)
	public static class PhoneGlEnvironment {
		@Implementation
		protected boolean nativeInitWithNewContext() {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				CountDownLatch handled = new CountDownLatch(1);
				new Handler(Looper.getMainLooper()).post(handled::countDown);
				try {
					handled.await(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return true;
		}

		@Implementation
		protected boolean nativeIsActive() {
			return true;
		}

		@Implementation
		protected boolean nativeIsContextActive() {
			return true;
		}

		@Implementation
		protected boolean nativeActivate() {
			return true;
		}

		@Implementation
		protected boolean nativeDeactivate() {
			return true;
		}

		@Implementation
		protected boolean nativeAllocate() {
			return true;
		}

		@Implementation
		protected boolean nativeDeallocate() {
			return true;
		}
	}

	/** The phone's graph runner opening its graph: each SurfaceTextureSource hands its listener a texture, on the graph's thread; no frames move. */
	@Implements(AsyncRunner.class)
	public static class PhoneGraphRunner {
		@RealObject private AsyncRunner mRunner;

		@Implementation
		protected void run() {
			new Thread(() -> {
				for (Filter filter : mRunner.getGraph().getFilters()) {
					if (filter instanceof SurfaceTextureSource) {
						SurfaceTextureSource.SurfaceTextureSourceListener listener = ReflectionHelpers.getField(
								filter.getInputPort("sourceListener"), "mValue");
						listener.onSurfaceTextureSourceReady(new SurfaceTexture(0));
					}
				}
			}).start();
		}
	}

	/** The camera's parameters at the last shot, as ";key=value;...;". */
	public static String sShotParameters;

	/** The JPEG that the camera answers the next shots with, in place of a plain sPictureColor one. */
	public static byte[] sPicture;
}
