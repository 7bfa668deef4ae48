/*
 * Contract for the on-screen layout controller of the camera. Init supplies AppData and the
 * IOperInterface, whose operation codes and parameter setters the controller can reach. Start,
 * Stop and Release bracket its life. It takes preview frames, capture completion, face detection,
 * focus, zoom, popups, tips and dialogs, and forwards key, tap, long-press and back input.
 */
package com.almero.app.vegacamera.operator;

import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import com.almero.app.vegacamera.data.AppData;

public interface ILayoutControl {
	/**
	 * Holding the IOperInterface gives the controller SetOperHandler and SetParameter for sending
	 * operation codes back.
	 */
	public abstract void Init(AppData appData, IOperInterface operInterface);
	public abstract void Start();
	public abstract void Stop();
	public abstract void Release();
	public abstract void ShowCameraTipsAll();
	public abstract void ShowRemoteTipsAll();
	public abstract void OnMediaStateChanged();
	public abstract void OnStorageChanged();
	public abstract void OnFullScreenChanged(boolean isFullScreen);
	public abstract void OnOrientationChanged(int orientation);
	public abstract void SetZoomIndex(int nZoomIndex);
	public abstract void SetFocusMirror();
	public abstract void SetFocusDisplayOrientation(int degrees);
	public abstract boolean Capture();
	public abstract void VideoRecordStart();
	
	public abstract void SetPreviewLayout();	
	public abstract void UnSetPreviewLayout();
	
	public abstract void ClearLayoutAll();
	public abstract void ClearLayoutControl();
	public abstract void SetFocusPreview(View srcView, int nPlayOrientation);
	/**
	 * Same parameters as the platform Camera.PreviewCallback.onPreviewFrame, raw frame bytes plus
	 * the source camera.
	 */
	public abstract void OnPreviewFrame(byte[] data, Camera camera);
	/**
	 * Both overloads mirror those in ICapture.CaptureCompleteListener, with and without an error
	 * flag.
	 */
	public abstract void onCaptureComplete();
	public abstract void onCaptureComplete(boolean hasError);
	public abstract void StartFaceDetect();
	public abstract void StopFaceDetect();
	
	/**
	 * Focus start and stop take a focus mode value; ResetFocusMode and OnFocusRelease return focus
	 * handling to its base state.
	 */
	public abstract void FocusStart(int focusMode);
	public abstract void FocusStop(int focusMode);
	public abstract void ResetFocusMode();
	
	public abstract void OnFocusRelease();
	
	public abstract void InitFocusParm(Camera.Parameters mCamParam);
	
	public abstract void SetIsBeautyAfterRecord();
	
	/**
	 * Takes a focus state plus the face array in the platform Camera.Face form, so face-detection
	 * results can drive the indicator.
	 */
	public abstract void SetFocusIndicatior(final int state, final Camera.Face[] faces);
	public abstract int CheckFocusState(int nState);
	public abstract String GetFocusMode();
	public abstract void CancelAutoFocus();
	public abstract boolean IsDualPopupActive(); 
	public abstract void _DualClosePopup();
	public abstract int GetFocusState();
	public abstract void changeLLSIndicatorStatus(int onoff);
	public abstract void GotoGallery();
	public abstract void setAnimation(int animIn, int animOut);
	public abstract void setGoingToQuickView(boolean isGoingToQuickView);
	/**
	 * Key, long-press, tap and back handlers match those in ICamera, so input can be passed along
	 * unchanged.
	 */
	public abstract boolean OnKeyDown(int keyCode, KeyEvent event);
	public abstract boolean OnKeyUp(int keyCode, KeyEvent event);
	public abstract void OnLongPress(View v, int x, int y);
	public abstract void OnSingleTapUp(View topView, int x, int y);
	
	public abstract boolean IsMenuContainerDepthAct();
	public abstract void TimerShotCancel();
	
	public abstract void SetColorExtractionUpdateMode(String value);
	public abstract int GetFocusContainerMode();
	public abstract void _removeExternalStorageDialog();	
	public abstract void _removeGpsRotateDialog();
	
	public abstract boolean OnBackPressed();
	
	public abstract boolean IsMenuContainerSubDepthAct();
	
	public abstract boolean IsRemoteTipsVisible();
	public abstract boolean IsCameraTipsVisible();
	
}
