package com.almero.app.vegacamera.beautification;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the photo that a gallery hands over for editing in EnhancerFragment, and shows the
 * fragment's loads as the action bar's progress.
 */
public class EnhancerActivity extends Activity implements EnhancerFragment.EnhancerCallbacks {
	private static final String TAG = "EnhancerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Before super.onCreate, where a restored fragment's onCreate already reaches the action bar.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		byte[] photo;
		try {
			photo = _ReadPhoto();
		} catch (IOException e) {
			CameraLog.e(TAG, "cannot read " + getIntent().getData(), e);
			finish();
			return;
		}
		EnhancerFragment fragment = (EnhancerFragment) getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new EnhancerFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
		// A restored fragment keeps neither, and its decode loader reads both when it resumes.
		fragment.setPhoto(photo);
		fragment.setRequestedSize(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
	}

	private byte[] _ReadPhoto() throws IOException {
		InputStream in = getContentResolver().openInputStream(getIntent().getData());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	@Override
	public void onLoadStart() {
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onLoadFinish() {
		setProgressBarIndeterminateVisibility(false);
	}

	/** FaceEnhancer calls this on its loader thread. */
	@Override
	public void onEnhancementFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EnhancerActivity.this, R.string.enhancer_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
