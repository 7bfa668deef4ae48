/*
 * Carries a photo's location and pixel width and height across Android Parcel boundaries. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them (location, width,
 * height), so the two must change together. The setters are private, so values are fixed once
 * built.
 */
package com.almero.app.vegacamera.picbest;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageDataParcel implements Parcelable {
	private Location mLocation;
	private int mWidth;
	private int mHeight;

	public ImageDataParcel(Location location, int width, int height) {
		setLocation(location);
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Read order must mirror writeToParcel; any mismatch would shift the ints and misread the
	 * location.
	 */
	public ImageDataParcel(Parcel in) {
		mLocation = (Location) in.readParcelable(Location.class
				.getClassLoader());
		mWidth = in.readInt();
		mHeight = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeParcelable(mLocation, 0);
		parcel.writeInt(mWidth);
		parcel.writeInt(mHeight);
		return;
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<ImageDataParcel> CREATOR = new Parcelable.Creator<ImageDataParcel>() {
		public ImageDataParcel createFromParcel(Parcel in) {
			return new ImageDataParcel(in);
		}

		public ImageDataParcel[] newArray(int size) {
			return new ImageDataParcel[size];
		}
	};

	public int getHeight() {
		return mHeight;
	}

	private void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	private void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public Location getLocation() {
		return mLocation;
	}

	private void setLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

}
