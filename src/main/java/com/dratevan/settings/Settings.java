/*
 * Shows and stores the timer settings screen: on creation it reads saved values from a private
 * preferences file into fields, then fills a seek bar, two spinners and two toggles from them. The
 * back key and each menu item write the settings back. The seek bar updates the pomodoros field
 * directly, while long break, vibrate, sound and sound type are read from the widgets at save
 * time. Sound type is stored as the spinner's display text, so the sound label strings serve both
 * as stored values and as the key for choosing a spinner index and a raw sound.
 */
package com.dratevan.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratevan.PomodoroAddicted;
import com.dratevan.R;
import com.dratevan.about.About;

public class Settings extends Activity {
	/**
	 * Pomodoro count, kept between 1 and 25 by the seek bar mapping; the only setting saved from a
	 * field rather than from a widget.
	 */
	private int pomodoros;
	private int longBreakTime;
	private boolean vibrate;
	private boolean sound;
	/**
	 * Sound label text, loaded from preferences and overwritten with the spinner selection before
	 * a preview plays.
	 */
	private String soundString;
	private SharedPreferences prefsPrivate;	
	
	private Spinner longbreak_timer;
	private Spinner sound_type_spinner;
	private ToggleButton vibrate_toggle;
	private ToggleButton sound_toggle;
	private Button playSound;

	/**
	 * Saving parses the first two characters of the selected entry as minutes, so every entry must
	 * start with a two-digit number.
	 */
	private String[] longBreak = {"15 min" , "20 min", "25 min", "30 min"};
	/**
	 * Entries must equal the SOUND_n constants in the same order, because getSelectedSound maps
	 * label text to a spinner index by matching them.
	 */
	private String[] soundType = {"Sound 1" , "Sound 2", "Sound 3", "Sound 4", "Sound 5"};

	/**
	 * Name of the private preferences file and the keys written into it; the SOUND_n values are
	 * also the stored sound type strings.
	 */
	public static final String POMODORO_PREFS = "POMODORO_PREFS";
	public static final String POMODOROS_PREF = "POMODOROS";
	public static final String LONGBREAK_MIN = "LONGBREAK_MIN";
	public static final String LONGBREAK_MILI = "LONGBREAK_MILI";
	public static final String VIBRATE = "VIBRATE";
	public static final String SOUND = "SOUND";
	public static final String SOUND_TYPE = "SOUND_TYPE";
	public static final String SOUND_1 = "Sound 1";
	public static final String SOUND_2 = "Sound 2";
	public static final String SOUND_3 = "Sound 3";
	public static final String SOUND_4 = "Sound 4";
	public static final String SOUND_5 = "Sound 5";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Must run before any widget is filled, since every initial widget state comes from the
		// fields set here.
		loadPreferences();
		
		final TextView pomodorosTxt = (TextView) findViewById(R.id.pomodoros_count);
		pomodorosTxt.setText(String.valueOf(pomodoros));
		SeekBar timeSb = (SeekBar) findViewById(R.id.time_sb);
		
		// Progress 0 to 24 maps to 1 to 25 pomodoros; for example, the default of 4 sets progress
		// 3.
		timeSb.setMax(24);
		timeSb.setProgress(pomodoros - 1);

		timeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Undoes the offset, so progress 0 gives 1 and the count never reaches zero.
				pomodoros = progress + 1;
				pomodorosTxt.setText(String.valueOf(pomodoros));
			}
		});
		
		
		longbreak_timer = (Spinner) findViewById(R.id.longbreak_timer);
		ArrayAdapter<String> longBreakAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, longBreak);
		longBreakAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		longbreak_timer.setAdapter(longBreakAdapter);
		// A stored 20 matches "20 min" at index 1; a value with no matching entry falls back to
		// index 0.
		longbreak_timer.setSelection(getSelectedLongBreak());
		
		sound_type_spinner = (Spinner) findViewById(R.id.sound_type_spinner);
		ArrayAdapter<String> soundTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, soundType);
		soundTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sound_type_spinner.setAdapter(soundTypeAdapter);
		sound_type_spinner.setSelection(getSelectedSound());
		
		
		vibrate_toggle = ((ToggleButton) this.findViewById(R.id.vibrate_toggle));
		vibrate_toggle.setTextOff("OFF");
		vibrate_toggle.setTextOn("ON");
		vibrate_toggle.setChecked(vibrate);
		
		playSound = ((Button) this.findViewById(R.id.play_sound));
		playSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Syncs soundString with the current selection first, because getSelectedSound
				// reads the field, not the spinner.
				soundString = sound_type_spinner.getSelectedItem().toString();
				playSound(getSelectedSound());
			}
		});

		sound_toggle = ((ToggleButton) this.findViewById(R.id.sound_toggle));
		sound_toggle.setTextOff("OFF");
		sound_toggle.setTextOn("ON");
		sound_toggle.setChecked(sound);
		
		// Applies the loaded state once; the listener below fires only on later changes.
		doSoundSelectionVisibility(sound);
		
		sound_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doSoundSelectionVisibility(isChecked);
				
			}
		});		
	}

	private void doSoundSelectionVisibility(boolean isChecked) {
		if(isChecked){			
			sound_type_spinner.setVisibility(View.VISIBLE);
			playSound.setVisibility(View.VISIBLE);
		} else {
			sound_type_spinner.setVisibility(View.GONE);
			playSound.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Converts minutes to milliseconds; for example, 25 gives 1,500,000.
	 */
	private int getTimeInMiliseconds(int timeInMinutes) {
		return timeInMinutes * 60 * 1000;
	}

	// Index of the spinner entry matching the stored long break minutes
	private int getSelectedLongBreak() {
		for (int i = 0; i < longBreak.length; i++) {
			if (longBreak[i].startsWith(longBreakTime + " ")) return i;
		}
		return 0;
	}

	/**
	 * Maps a sound label to its index; any text other than the first four labels, including Sound
	 * 5, yields 4.
	 */
	private int getSelectedSound() {
		if(soundString.equals(SOUND_1)) return 0;
		else if(soundString.equals(SOUND_2)) return 1;
		else if(soundString.equals(SOUND_3)) return 2;
		else if(soundString.equals(SOUND_4)) return 3;
		else return 4;
	}

	/**
	 * Index 0 to 3 selects sound1 to sound4, and any other value selects sound5, matching the
	 * spinner order.
	 */
	private void playSound(int soundIndex) {
		MediaPlayer mpt;
		if(soundIndex == 0) mpt = MediaPlayer.create(this, R.raw.sound1);
		else if(soundIndex == 1) mpt = MediaPlayer.create(this, R.raw.sound2);
		else if(soundIndex == 2) mpt = MediaPlayer.create(this, R.raw.sound3);
		else if(soundIndex == 3) mpt = MediaPlayer.create(this, R.raw.sound4);
		else mpt = MediaPlayer.create(this, R.raw.sound5);

		// Each press makes a new player, so each one frees itself when its sound ends.
		mpt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mpt.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves from the widget states, then finishes; the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			savePreferences();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The about and timer items open their screen and close this one. All three items save the
		// current settings, and every call reports the item as handled.
		switch (item.getItemId()) {
		case R.id.about:
			Intent aboutScreen = new Intent(Settings.this, About.class);
			startActivity(aboutScreen);
			finish();
			savePreferences();
			break;
		case R.id.timer:
			Intent timerScreen = new Intent(Settings.this, PomodoroAddicted.class);
			startActivity(timerScreen);
			finish();
			savePreferences();
			break;
		case R.id.settings:	
			savePreferences();
			break;
		}
		return true;
	}	

	private void savePreferences() {
		prefsPrivate = getSharedPreferences(POMODORO_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
		prefsPrivateEditor.putInt(POMODOROS_PREF, pomodoros);
		// Takes the first two characters of the selected entry, so "25 min" gives 25; the
		// millisecond key below repeats the same parse.
		prefsPrivateEditor.putInt(LONGBREAK_MIN, Integer.parseInt(longbreak_timer.getSelectedItem().toString().substring(0, 2)));
		prefsPrivateEditor.putInt(LONGBREAK_MILI, getTimeInMiliseconds(Integer.parseInt(longbreak_timer.getSelectedItem().toString().substring(0, 2))));
		prefsPrivateEditor.putBoolean(VIBRATE, vibrate_toggle.isChecked());
		prefsPrivateEditor.putBoolean(SOUND, sound_toggle.isChecked());
		prefsPrivateEditor.putString(SOUND_TYPE, sound_type_spinner.getSelectedItem().toString());
		// commit writes to storage synchronously before returning.
		prefsPrivateEditor.commit();
	}

	private void loadPreferences() {
		prefsPrivate = getSharedPreferences(POMODORO_PREFS, MODE_PRIVATE);
		// Defaults on first run are 4 pomodoros, a 15 minute long break, vibrate and sound on, and
		// Sound 1.
		pomodoros = prefsPrivate.getInt(POMODOROS_PREF, 4);
		longBreakTime = prefsPrivate.getInt(LONGBREAK_MIN, 15);
		vibrate = prefsPrivate.getBoolean(VIBRATE, true);
		sound = prefsPrivate.getBoolean(SOUND, true);
		soundString = prefsPrivate.getString(SOUND_TYPE, SOUND_1);
	}

}
