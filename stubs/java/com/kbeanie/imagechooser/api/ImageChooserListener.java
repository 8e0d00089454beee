// Stand-in for the kbeanie image chooser (com.kbeanie.imagechooser): told, on a background
// thread, the image that ImageChooserManager got, or why it got none.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
