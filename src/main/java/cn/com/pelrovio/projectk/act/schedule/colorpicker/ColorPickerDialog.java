/*
 * Builds a dialog holding a grid of colour swatches from the values given to newInstance. Each
 * swatch reports taps back to this fragment. The fragment records the choice, tells its listener
 * whether the choice differs, and dismisses itself.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

/**
 * Dialog showing a grid of colour swatches; tapping one reports it to the listener and closes.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

	public static final int SIZE_LARGE = 1;
	public static final int SIZE_SMALL = 2;

	private int mTitleResId;
	private int[] mColors;
	private int mSelectedColor;
	private int mColumns;
	private int mSize;
	private ColorPickerSwatch.OnColorSelectedListener mListener;

	/**
	 * @param size SIZE_LARGE or SIZE_SMALL swatches
	 */
	public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		dialog.mTitleResId = titleResId;
		dialog.mColors = colors;
		dialog.mSelectedColor = selectedColor;
		dialog.mColumns = columns;
		dialog.mSize = size;
		return dialog;
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		float density = getActivity().getResources().getDisplayMetrics().density;
		// Swatch sizes are given in dp and converted to pixels. At density 2, SIZE_LARGE gives 128
		// px, any other size 96 px, and the margin 12 px, with 24 px of grid padding.
		int swatch = (int) ((mSize == SIZE_LARGE ? 64 : 48) * density);
		int margin = (int) (6 * density);
		GridLayout grid = new GridLayout(getActivity());
		grid.setColumnCount(mColumns);
		grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
		for (int color : mColors) {
			// Every entry equal to the selected colour is marked, so duplicate values in mColors
			// are all shown as selected.
			ColorPickerSwatch view = new ColorPickerSwatch(getActivity(), color, color == mSelectedColor, this);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = swatch;
			params.height = swatch;
			params.setMargins(margin, margin, margin, margin);
			grid.addView(view, params);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(mTitleResId).setView(grid).create();
	}

	@Override
	public void onColorSelected(int color) {
		// changed compares against the colour selected when the dialog opened, or the one picked
		// last.
		onColorSelected(color, color != mSelectedColor);
	}

	@Override
	public void onColorSelected(int color, boolean changed) {
		// The choice is stored before the listener runs and the dialog closes, so the next
		// comparison uses it.
		mSelectedColor = color;
		if (mListener != null) {
			mListener.onColorSelected(color, changed);
		}
		dismiss();
	}
}
