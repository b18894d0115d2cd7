/*
 * Drives the Settings screen under Robolectric. Tests write the shared preferences file, open a
 * fresh activity, change its seek bar, spinners and toggles, then leave by the back key or a menu
 * item and read back what was saved. The file and keys match those the timer test writes, so these
 * checks fix the values the timer works from. The seek bar's progress is the pomodoro count minus
 * one, and the long break is saved both in minutes and in milliseconds, at minutes × 60000.
 */
package com.dratevan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratevan.PomodoroAddicted;
import com.dratevan.R;
import com.dratevan.about.About;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Reassigned by open, so the helpers read the newest screen.
	 */
	private Settings activity;

	/**
	 * The application's preferences, so values written before open reach the activity and values
	 * it saves can be read after it finishes.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("POMODORO_PREFS", Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new activity through create, start and resume, so it reloads from
	 * preferences.
	 */
	private Settings open() {
		activity = Robolectric.buildActivity(Settings.class).setup().get();
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SeekBar seekBar() {
		return (SeekBar) activity.findViewById(R.id.time_sb);
	}

	private Spinner spinner(int id) {
		return (Spinner) activity.findViewById(id);
	}

	private ToggleButton toggle(int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	/**
	 * pomodorosProgress is a seek bar position, which is the count minus one. longBreak and sound
	 * are spinner positions. The sound toggle is left as it is.
	 */
	private void change(int pomodorosProgress, int longBreak, boolean vibrate, int sound) {
		seekBar().setProgress(pomodorosProgress);
		spinner(R.id.longbreak_timer).setSelection(longBreak);
		toggle(R.id.vibrate_toggle).setChecked(vibrate);
		spinner(R.id.sound_type_spinner).setSelection(sound);
	}

	@Test
	public void opensWithDefaultsThenSavedValues() {
		open();
		assertEquals("4", text(R.id.pomodoros_count));
		assertEquals(3, seekBar().getProgress());
		assertEquals("15 min", spinner(R.id.longbreak_timer).getSelectedItem());
		assertTrue(toggle(R.id.vibrate_toggle).isChecked());
		assertTrue(toggle(R.id.sound_toggle).isChecked());
		assertEquals("Sound 1", spinner(R.id.sound_type_spinner).getSelectedItem());

		prefs().edit().putInt("POMODOROS", 6).putInt("LONGBREAK_MIN", 25).putBoolean("VIBRATE", false)
				.putBoolean("SOUND", true).putString("SOUND_TYPE", "Sound 4").commit();
		open();
		assertEquals("6", text(R.id.pomodoros_count));
		// A saved count of 6 puts the seek bar at progress 5.
		assertEquals(5, seekBar().getProgress());
		assertEquals("25 min", spinner(R.id.longbreak_timer).getSelectedItem());
		assertFalse(toggle(R.id.vibrate_toggle).isChecked());
		assertEquals("Sound 4", spinner(R.id.sound_type_spinner).getSelectedItem());

		// An unknown sound name falls to Sound 5, an unknown long break to the first entry.
		prefs().edit().putInt("LONGBREAK_MIN", 2).putString("SOUND_TYPE", "Bell").commit();
		open();
		assertEquals("15 min", spinner(R.id.longbreak_timer).getSelectedItem());
		assertEquals("Sound 5", spinner(R.id.sound_type_spinner).getSelectedItem());
	}

	@Test
	public void seekBarSetsOneToTwentyFivePomodoros() {
		open();
		// A maximum of 24 with the +1 offset gives 1 to 25 pomodoros.
		assertEquals(24, seekBar().getMax());
		seekBar().setProgress(0);
		assertEquals("1", text(R.id.pomodoros_count));
		seekBar().setProgress(24);
		assertEquals("25", text(R.id.pomodoros_count));
	}

	@Test
	public void soundOffHidesChoiceAndPlay() {
		prefs().edit().putBoolean("SOUND", false).commit();
		open();
		assertEquals(View.GONE, spinner(R.id.sound_type_spinner).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play_sound).getVisibility());

		// Each click flips the toggle and shows or hides both the sound spinner and the play view.
		toggle(R.id.sound_toggle).performClick();
		assertEquals(View.VISIBLE, spinner(R.id.sound_type_spinner).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play_sound).getVisibility());
		toggle(R.id.sound_toggle).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.play_sound).getVisibility());
	}

	@Test
	public void playPlaysTheChosenSound() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects every MediaPlayer created; the media info gives each sound resource a playable
		// length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		open();
		// Position 2 is Sound 3, so a single player is created on raw sound3 and started.
		spinner(R.id.sound_type_spinner).setSelection(2);
		activity.findViewById(R.id.play_sound).performClick();

		assertEquals(1, players.size());
		assertEquals(R.raw.sound3, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void backKeySavesEverythingAndCloses() {
		open();
		// Progress 5 is 6 pomodoros. Index 1 is 20 min, which is 20 × 60000 = 1200000 ms. Sound
		// index 2 is "Sound 3".
		change(5, 1, false, 2);
		toggle(R.id.sound_toggle).setChecked(false);
		// A key-down alone saves everything and finishes the screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(activity.isFinishing());
		assertEquals(6, prefs().getInt("POMODOROS", 0));
		assertEquals(20, prefs().getInt("LONGBREAK_MIN", 0));
		assertEquals(1200000, prefs().getInt("LONGBREAK_MILI", 0));
		assertFalse(prefs().getBoolean("VIBRATE", true));
		assertFalse(prefs().getBoolean("SOUND", true));
		assertEquals("Sound 3", prefs().getString("SOUND_TYPE", null));
	}

	@Test
	public void menuSavesAndOpensAboutOrTimer() {
		open();
		// Progress 1 is 2 pomodoros, index 3 is 30 min or 1800000 ms, and sound index 4 is "Sound
		// 5".
		change(1, 3, true, 4);
		// The Settings item saves but keeps this screen open.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
		assertFalse(activity.isFinishing());
		assertEquals(2, prefs().getInt("POMODOROS", 0));
		assertEquals(1800000, prefs().getInt("LONGBREAK_MILI", 0));
		assertEquals("Sound 5", prefs().getString("SOUND_TYPE", null));

		open();
		seekBar().setProgress(7);
		// Progress 7 is 8 pomodoros. The About item saves, finishes and opens About.
		shadowOf(activity).clickMenuItem(R.id.about);
		assertTrue(activity.isFinishing());
		assertEquals(8, prefs().getInt("POMODOROS", 0));
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		open();
		seekBar().setProgress(2);
		// Progress 2 is 3 pomodoros. The Timer item saves, finishes and opens the timer screen.
		shadowOf(activity).clickMenuItem(R.id.timer);
		assertTrue(activity.isFinishing());
		assertEquals(3, prefs().getInt("POMODOROS", 0));
		assertEquals(PomodoroAddicted.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
