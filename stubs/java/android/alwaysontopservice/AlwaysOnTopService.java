/*
 * Stand-in for the phone firmware's always-on-top service (android.alwaysontopservice
 * .AlwaysOnTopService): a service whose view floats over other apps in a small window with a
 * title bar, done here with a standard overlay dialog.
 */
package android.alwaysontopservice;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlwaysOnTopService extends Service {

	/** The service whose window is showing, or null. */
	private static AlwaysOnTopService sShowing;

	private AlwaysOnTopWindow mWindow;
	private LinearLayout mTitleBar;
	private TextView mTitleView;
	private View mMiniModeBtn;
	private LinearLayout mBG;
	private boolean bPositionFixed;

	public static AlwaysOnTopService getShowing() {
		return sShowing;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindow = new AlwaysOnTopWindow(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new LinearLayout(this);
		mTitleView = new TextView(this);
		mMiniModeBtn = new View(this);
		mTitleBar.addView(mTitleView);
		mTitleBar.addView(mMiniModeBtn);
		mBG = new LinearLayout(this);
		root.addView(mTitleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(mBG);
		mWindow.setContentView(root);
	}

	/** Shows the window with the subclass's views on the first start. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sShowing != this) {
			View ex = onCreateTitleBarExView();
			if (ex != null) mTitleBar.addView(ex);
			updateAlwaysOnView();
			mWindow.show();
			sShowing = this;
			onStartAlwaysOnView(true);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (sShowing == this) sShowing = null;
		mWindow.dismiss();
		super.onDestroy();
	}

	public View onCreateAlwaysOnView() {
		return null;
	}

	public View onCreateTitleBarExView() {
		return null;
	}

	public void onStartAlwaysOnView(boolean isShown) {
	}

	public void onFinishAlwaysOnView() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/** Called when a media app of the given type starts (1) or stops (0). */
	public void OnMediaState(int type, int state) {
	}

	public void OnTitleMoveStart() {
	}

	public void OnTitleMoveStop() {
	}

	/** Type 0 is a media player; it runs while music plays. */
	public boolean isMediaRunning(int type) {
		return type == 0 && ((AudioManager) getSystemService(AUDIO_SERVICE)).isMusicActive();
	}

	public AlwaysOnTopWindow getWindow() {
		return mWindow;
	}

	public View getLayoutInflater(int layoutId) {
		return LayoutInflater.from(this).inflate(layoutId, mBG, false);
	}

	public View getTitleBar() {
		return mTitleBar;
	}

	public View getTitleView() {
		return mTitleView;
	}

	public View getAlwaysOnTopBG() {
		return mBG;
	}

	public void setTitleText(String text) {
		mTitleView.setText(text);
	}

	public void setMiniModeBtnVisibility(int visibility) {
		mMiniModeBtn.setVisibility(visibility);
	}

	public void setAlwaysOnView(View view) {
		mBG.removeAllViews();
		mBG.addView(view);
	}

	public void updateAlwaysOnView() {
		View view = onCreateAlwaysOnView();
		if (view != null) setAlwaysOnView(view);
	}

	/** While fixed, a drag does not move the window. */
	public void setPositionFixing(boolean fixed) {
		bPositionFixed = fixed;
	}

	/** Drags the window by the touched view. */
	public View.OnTouchListener getMoveListener() {
		return new View.OnTouchListener() {
			private float mLastX, mLastY;

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					OnTitleMoveStart();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!bPositionFixed) {
						WindowManager.LayoutParams lp = mWindow.getWindow().getAttributes();
						lp.x += (int) (e.getRawX() - mLastX);
						lp.y += (int) (e.getRawY() - mLastY);
						mWindow.getWindow().setAttributes(lp);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					OnTitleMoveStop();
					break;
				}
				mLastX = e.getRawX();
				mLastY = e.getRawY();
				return false;
			}
		};
	}

	/** Closes the window and ends the service. */
	public void requestHideSelf() {
		if (sShowing == this) sShowing = null;
		mWindow.dismiss();
		onFinishAlwaysOnView();
		stopSelf();
	}
}
