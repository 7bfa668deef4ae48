/*
 * Holds one filter's settings: render order, capture mode, shader source, source file name and the
 * string resource id of its display name. mFragment stays null until readRawFromFile stores the
 * source text; that method reads nothing itself.
 */
package com.almero.app.vegacamera.multieffect;

public class PreviewFilter {
	private int		 mOrder;
	private int		 mCapture;
	private String mFragment;
	private String mFragment_FileName;
	private int mFilter_Name;
	
	public PreviewFilter(int order, int capture, final String fragment_FileName, int filterName) {
		this.mOrder = order;
		this.mCapture = capture;
		this.mFragment_FileName = fragment_FileName;
		this.mFilter_Name = filterName;
	}
	
	public int getCapture() {
		return mCapture;
	}
	public void setmCapture(int mCapture) {
		this.mCapture = mCapture;
	}
	public int getOrder() {
		return mOrder;
	}
	public void setmOrder(int mOrder) {
		this.mOrder = mOrder;
	}
	public String getFragment() {
		return mFragment;
	}

	public void readRawFromFile(String mFragment) {
		this.mFragment = mFragment;
	}
	
	public String getFragmentFileName() {
		return mFragment_FileName;
	}
	
	public int getFilterName(){
		return this.mFilter_Name;
	}
}
