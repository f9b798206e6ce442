/*
 * Holds one selectable photo by file path, with its checked flag and a display mode, and travels
 * between screens as a Parcelable or Serializable.
 */
package com.norvefen.xysj.android.photoselector.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One photo of the selector: its path, whether it is checked, and how it is shown (0 a local file,
 * 1 a drawable resource). Two photos with the same path are equal.
 */
public class PhotoModel implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	private boolean isChecked;
	private int showMode;

	public PhotoModel() {
	}

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getShowMode() {
		return showMode;
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the path, so a checked and an unchecked model of the same
		// file are equal, and contains or remove on a list finds either; two null paths are equal
		// too.
		if (!(o instanceof PhotoModel)) {
			return false;
		}
		String path = ((PhotoModel) o).originalPath;
		return originalPath == null ? path == null : originalPath.equals(path);
	}

	@Override
	public int hashCode() {
		return originalPath == null ? 0 : originalPath.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (path, then checked flag, then mode) must match the read order in
		// CREATOR, or the fields shift.
		dest.writeString(originalPath);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeInt(showMode);
	}

	public static final Parcelable.Creator<PhotoModel> CREATOR = new Parcelable.Creator<PhotoModel>() {
		@Override
		public PhotoModel createFromParcel(Parcel source) {
			PhotoModel model = new PhotoModel(source.readString());
			// Only 1 means checked, matching the 1 or 0 written above.
			model.isChecked = source.readInt() == 1;
			model.showMode = source.readInt();
			return model;
		}

		@Override
		public PhotoModel[] newArray(int size) {
			return new PhotoModel[size];
		}
	};
}
