/*
 * Shows seven background buttons and reports which one was tapped to the host activity as an index
 * from 1 to 7. Every button shares this fragment as its click listener, and onClick maps the view
 * id to the index. The host activity must implement BackgroundSelectListener, or the cast in
 * onClick throws a ClassCastException on the first tap.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.velnorix.backgroundeditor.R;

public class BackgroundFragment extends android.support.v4.app.Fragment implements OnClickListener {
	
	ImageButton backgroundButton1,backgroundButton2,backgroundButton3,backgroundButton4,backgroundButton5,backgroundButton6,backgroundButton7;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root view is not attached here, and its
		// layout parameters from XML are not applied.
		View view = inflater.inflate(R.layout.cutbg_background_container, null);
		
		backgroundButton1 = (ImageButton) view.findViewById(R.id.background1);
		backgroundButton2 = (ImageButton) view.findViewById(R.id.background2);
		backgroundButton3 = (ImageButton) view.findViewById(R.id.background3);
		backgroundButton4 = (ImageButton) view.findViewById(R.id.background4);
		backgroundButton5 = (ImageButton) view.findViewById(R.id.background5);
		backgroundButton6 = (ImageButton) view.findViewById(R.id.background6);
		backgroundButton7 = (ImageButton) view.findViewById(R.id.background7);
		
		// All seven buttons share one listener, so onClick tells them apart only by view id.
		backgroundButton1.setOnClickListener(this);
		backgroundButton2.setOnClickListener(this);
		backgroundButton3.setOnClickListener(this);
		backgroundButton4.setOnClickListener(this);
		backgroundButton5.setOnClickListener(this);
		backgroundButton6.setOnClickListener(this);
		backgroundButton7.setOnClickListener(this);

		return view;
	}
	
	/**
	 * The host activity implements this to receive the chosen background; the index is 1-based and
	 * matches the button number.
	 */
	public interface BackgroundSelectListener{
		void onBGSelect(int backgroundIndex);
	}

	@Override
	public void onClick(View view) {
		// An id that matches none of the seven cases falls through the switch and does nothing.
		switch(view.getId()) {
		case R.id.background1:
			((BackgroundSelectListener)getActivity()).onBGSelect(1);
			break;
		case R.id.background2:
			((BackgroundSelectListener)getActivity()).onBGSelect(2);
			break;
		case R.id.background3:
			((BackgroundSelectListener)getActivity()).onBGSelect(3);
			break;
		case R.id.background4:
			((BackgroundSelectListener)getActivity()).onBGSelect(4);
			break;
		case R.id.background5:
			((BackgroundSelectListener)getActivity()).onBGSelect(5);
			break;
		case R.id.background6:
			((BackgroundSelectListener)getActivity()).onBGSelect(6);
			break;
		case R.id.background7:
			((BackgroundSelectListener)getActivity()).onBGSelect(7);
			break;
		}
		
	}
	
}
