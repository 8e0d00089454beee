// Stand-in for the kbeanie image chooser (com.kbeanie.imagechooser, not served by any
// registry): the files of one chosen image.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;
	private final String fileThumbnail;
	private final String fileThumbnailSmall;

	ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
		this.filePathOriginal = filePathOriginal;
		this.fileThumbnail = fileThumbnail;
		this.fileThumbnailSmall = fileThumbnailSmall;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}

	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}
}
