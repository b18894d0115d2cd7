package com.dratevan.about;

import android.app.Activity;
import android.os.Bundle;

import com.dratevan.R;

/**
 * Screen with the about and contact texts, opened from the menus of the timer and Settings.
 */
public class About extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
