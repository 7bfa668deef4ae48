package com.almero.app.vegacamera.util;

/**
 * A growable list of plain ints, so icon id lists can be filtered without boxing each id.
 */
public class IntArray {
	private static final int INIT_CAPACITY = 8;

	private int[] mData = new int[INIT_CAPACITY];
	private int iSize = 0;

	public void add(int value) {
		if (mData.length == iSize) {
			int[] temp = new int[iSize + iSize];
			System.arraycopy(mData, 0, temp, 0, iSize);
			mData = temp;
		}
		mData[iSize++] = value;
	}

	public int size() {
		return iSize;
	}

	/**
	 * Fills result when it is long enough, so callers can pass an array of exactly size();
	 * otherwise a new array of that length is returned.
	 */
	public int[] toArray(int[] result) {
		if (result == null || result.length < iSize) {
			result = new int[iSize];
		}
		System.arraycopy(mData, 0, result, 0, iSize);
		return result;
	}
}
