/*
 * Abstract holder to which an Operator is attached through SetOperator.
 */
package com.almero.app.vegacamera.operator;

public abstract class ICameraOperator {
	/**
	 * Receives multi-effect page changes and toggles, camera switches, config resets and shot mode
	 * changes.
	 */
	public static interface Operator{
		// data is page or effect
		public void ChangePageMultiEffect(int orientation, int direction);
		public void ToggleMultiEffect(int prevPageNum, int prevIndex);
		/**
		 * Overload without arguments, alongside the one taking the previous page number and index.
		 */
		public void ToggleMultiEffect();
		public void OnCameraSwitchedInMultiEffects(int camera);
		public void OnCameraSwitched(int nCameraId);
		public void OnConfigReset();
		public void OnShotModeChanged(int newShotMode);
	}
	
	public abstract void SetOperator(Operator op);
}
