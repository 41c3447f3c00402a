/*
 * Shows a color-picker dialog whose wheel is linked to an opacity bar and a saturation bar. Change
 * listeners keep the latest color and opacity in static fields. The select button passes the
 * stored color to the host activity and dismisses the dialog. The host activity must implement
 * ColorSelectListener for that cast to succeed.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.velnorix.backgroundeditor.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;

public class ColorFragment extends DialogFragment {

	ColorPicker colorPicker;
	SaturationBar saturationBar;
	OpacityBar opacityBar;
	ImageButton selectedColorButton;
	/**
	 * These are static, so the values are shared by all instances and outlive the dialog.
	 */
	static int selectedColor, selectedOpacity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.color_fragment, container);
		getDialog().setTitle("Select Background Color");

		colorPicker = (ColorPicker) v.findViewById(R.id.picker);
		opacityBar = (OpacityBar) v.findViewById(R.id.opacitybar);
		saturationBar = (SaturationBar) v.findViewById(R.id.saturationbar);

		colorPicker.addOpacityBar(opacityBar);
		colorPicker.addSaturationBar(saturationBar);

		// Both values are seeded from the widgets at creation, so pressing select without moving
		// the picker reports its initial color.
		selectedColor = colorPicker.getColor();
		selectedOpacity = opacityBar.getOpacity();

		colorPicker.setOnColorChangedListener(new ColorChangeListener());
		opacityBar.setOnOpacityChangedListener(new OpacityChangeListener());

		selectedColorButton = (ImageButton) v
				.findViewById(R.id.colorselected);
		selectedColorButton.setOnClickListener(new SelectColorClickListener());

		return v;
	}

	class OpacityChangeListener implements OpacityBar.OnOpacityChangedListener {
		@Override
		public void onOpacityChanged(int opacity) {

			// The opacity is stored, but onClick passes only selectedColor to the activity.
			selectedOpacity = opacity;
		}

	};

	class ColorChangeListener implements ColorPicker.OnColorChangedListener {
		@Override
		public void onColorChanged(int color) {

			selectedColor = color;
		}
	};

	class SelectColorClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {

			((ColorSelectListener) getActivity())
					.onColorSelected(selectedColor);
			getDialog().dismiss();
		}
	}

	public interface ColorSelectListener {
		void onColorSelected(int color);
	}
}
