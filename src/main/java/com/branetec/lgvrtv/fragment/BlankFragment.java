package com.branetec.lgvrtv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.AdapterToEvery;

public class BlankFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_blank_layout, container, false);
		// Shown after MainActivity scaled its decor view, so the page scales its own views.
		AdapterToEvery.setViewGroupadapter((ViewGroup) rootView);
		return rootView;
	}
}
