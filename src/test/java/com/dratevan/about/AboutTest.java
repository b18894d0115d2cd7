/*
 * Opens the About screen under Robolectric and checks that its about and contact text views hold
 * their texts.
 */
package com.dratevan.about;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dratevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void showsAboutAndContactTexts() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// Uses contains rather than equals, so only a key phrase of each text is fixed.
		assertTrue(((TextView) about.findViewById(R.id.about)).getText().toString().contains("pomodoro timer"));
		assertTrue(((TextView) about.findViewById(R.id.contact)).getText().toString().contains("author"));
	}
}
