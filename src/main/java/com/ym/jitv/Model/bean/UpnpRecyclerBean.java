/*
 * Describes one folder entry: a list of IconifiedText paths, up to four preview image paths, the
 * folder name, an image count and a select-all flag. The getters and setters only read and write
 * these fields.
 */
package com.ym.jitv.Model.bean;

import com.ym.jitv.Model.IconifiedText;

import java.util.ArrayList;

/**
 * 基本属性约定
 */
 
public class UpnpRecyclerBean {
	private ArrayList<IconifiedText> PathList;
	private String firstImagePath;
	private String secondImagePath;
	private String thirdImagePath;
	private String fourthImagePath;
	private String folderName;
	private int imageCounts;
	/**
	 * Public, and also reached through isSelected and setSelected, which read and write this same
	 * flag.
	 */
	public boolean selectAll = false;

	/**
	 * Returns the stored list itself rather than a copy, so a caller's edits change this bean.
	 */
	public ArrayList<IconifiedText> getPathList() {
		return PathList;
	}

	/**
	 * Keeps the caller's list reference as it is, without copying.
	 */
	public void setPathList(ArrayList<IconifiedText> pathList) {
		PathList = pathList;
	}

	public String getThirdImagePath() {
		return thirdImagePath;
	}

	public void setThirdImagePath(String thirdImagePath) {
		this.thirdImagePath = thirdImagePath;
	}

	public boolean isSelected() {
		return selectAll;
	}

	public void setSelected(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public String getSecondImagePath() {
		return secondImagePath;
	}

	public void setSecondImagePath(String secondImagePath) {
		this.secondImagePath = secondImagePath;
	}

	/**
	 * imageCounts is set separately from PathList, so nothing keeps it equal to the list's size.
	 */
	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getFourthImagePath() {
		return fourthImagePath;
	}

	public void setFourthImagePath(String fourthImagePath) {
		this.fourthImagePath = fourthImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	
	
}
