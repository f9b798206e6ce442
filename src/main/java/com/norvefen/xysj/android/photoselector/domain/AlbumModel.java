package com.norvefen.xysj.android.photoselector.domain;

/**
 * One album of the selector: its name, how many photos it holds, the path of its newest photo
 * (the cover) and whether it is the album shown.
 */
public class AlbumModel {

	private String name;
	private int count;
	private String recent;
	private boolean isCheck;

	public AlbumModel(String name, int count, String recent, boolean isCheck) {
		this.name = name;
		this.count = count;
		this.recent = recent;
		this.isCheck = isCheck;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void increaseCount() {
		count++;
	}

	public String getRecent() {
		return recent;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
