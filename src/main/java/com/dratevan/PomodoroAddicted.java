package com.dratevan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dratevan.about.About;
import com.dratevan.settings.Settings;

public class PomodoroAddicted extends Activity {
	/**
	 * State 0 also covers "resume" after a pause, since pause() sets it back to 0.
	 */
	private int state = 0; //0 - go, 1 - pause, 2 - done

	private TextView counterTxt;
	private TextView timeDisplay;
	private Button control;
	private Button button_stop;
	private MyCount counter;

	/**
	 * 1501000 ms is 25 min 1 s, so the first tick reads "25:01" and the display reaches "25:00"
	 * one second later.
	 */
	private int timer = 1501000; // pomodoro time
	/**
	 * 301000 ms is 5 min 1 s, for the same reason as the pomodoro time.
	 */
	private int shortBreak = 301000; // short break time

	private long startTime = 0; // Get time at start
	private long currentTime = 0; // Get time on stop
	private long timeElapsed = 0; // Get time elapsed
	private long timeRemaining = 0; // Time remaining
	private long prevTimeRemaining = 0; // Set pointer here if there is timeRemaining from previous training
	private int pomodoroCount = 0;
	private boolean isBreakTaken;

	private NotificationManager mNotificationManager;
	private Notification notifyDetails;
	private int SIMPLE_NOTIFICATION_ID;

	private String soundString;
	private boolean vibrate;
	private boolean sound;
	private int pomodoros;
	private int longBreakTimeMili;

	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Play sound on time limit reached
			if (sound) {
				playSound(soundString);
			}

			// Play vibration on time limit reached
			if (vibrate) {
				vibrate();
			}
			// This runs before any break logic, so the last pomodoro ends the session with no
			// break after it. pomodoroCount only rises when a break ends, so it still holds the
			// number of the pomodoro that just finished.
			if (pomodoroCount == pomodoros) 
			{
				// All pomodoro cycles counted, time limit reached
				timeDisplay.setText("done!");
				timeDisplay.setTextColor(Color.RED);
				state = 2;
				pomodoroCount = 0;
				counterTxt.setText(String.valueOf(pomodoroCount));
				control.setText(R.string.restart);
				button_stop.setEnabled(false);
				notifyUser("Done!");
			} 
			else if (pomodoroCount == 4
					|| pomodoroCount == 8
					|| pomodoroCount == 12
					|| pomodoroCount == 16
					|| pomodoroCount == 20) 
			{
				// Define and set long break timer parameters
				// Check if break is already taken
				int nextTimer;
				if (isBreakTaken) 
				{
					// Set remaining variables
					nextTimer = timer;
					isBreakTaken = false;
					pomodoroCount++;

					// Set proper text color and notify user about end of break
					timeDisplay.setTextColor(Color.BLACK);
					notifyUser("get back to work!");
				} 
				else 
				{
					// Set remaining variables
					nextTimer = longBreakTimeMili;
					isBreakTaken = true;

					// Set proper text color and notify user about beginning of long break
					timeDisplay.setTextColor(Color.GREEN);
					notifyUser("long break time!");
				}

				// Run the timer with proper parameters
				setBreakFeatures(nextTimer);
			} 
			else 
			{
				// Define and set short break timer parameters
				// Check if break is already taken
				int nextTimer;
				if (isBreakTaken) 
				{
					// Set remaining variables
					nextTimer = timer;
					isBreakTaken = false;
					pomodoroCount++;

					// Set proper text color and notify user about end of break
					timeDisplay.setTextColor(Color.BLACK);
					notifyUser("get back to work!");
				} 
				else 
				{
					// Set remaining variables
					nextTimer = shortBreak;
					isBreakTaken = true;

					// Set proper text color and notify user about beginning of short break
					timeDisplay.setTextColor(Color.GREEN);
					notifyUser("short break time!");
				}

				// Run the timer with proper parameters
				setBreakFeatures(nextTimer);
			}
			// Change text visualizing pomodoros count
			counterTxt.setText(String.valueOf(pomodoroCount));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Convert time left to display format
			timeDisplay.setText(formatTime(millisUntilFinished));
		}

		/**
		 * Called from onFinish of the timer being replaced. startTime and prevTimeRemaining are
		 * reset so that a pause during this segment measures elapsed time from the segment start
		 * and subtracts it from the segment's own length.
		 */
		private void setBreakFeatures(int nextTimer) 
		{
			// Time to take a break!
			// Reset the counter
			counter.cancel();
			counter = new MyCount(nextTimer, 100);
			// Restart training with new parameters
			startTime = System.currentTimeMillis();
			prevTimeRemaining = nextTimer;
			counter.start();
			control.setText(R.string.pause);
			state = 1;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Get the system service for notification Handler
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Allow only portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Define pomodoro counter button
		counterTxt = ((TextView) findViewById(R.id.pomodoro_count_txt));
		counterTxt.setText(String.valueOf(pomodoroCount));

		// Define time display display button
		timeDisplay = (TextView) findViewById(R.id.timer);
		timeDisplay.setText(R.string.empty);

		// Define control button (create the object) and initiate counter
		control = (Button) findViewById(R.id.start);
		// This is built before loadPreferences() runs. The 100 ms tick keeps the seconds display
		// from lagging.
		counter = new MyCount(timer, 100);

		// Define stop button
		button_stop = (Button) findViewById(R.id.stop);
		button_stop.setEnabled(false);
		button_stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stop();
				hideNotification();
			}
		});
	}

	@Override
	protected void onResume() {
		// Preferences are reloaded on every resume, so changes made in Settings apply on return.
		super.onResume();

		// Retrive and apply user's preferences
		loadPreferences();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reset everything to it's initial position. This way we won't keep a counter even when the application has been exited
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideNotification();
			stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void control(View view) {
		// On click button action
		switch (state) {
		//Go
		case 0: 
			start();
			break;

			//Pause   
		case 1:
			pause();
			break;

			//Done
		case 2: 
			onDone();
			break;
		}
	}

	private void start() {
		// Initiate timer, display counter values, change button text color and text
		startTime = System.currentTimeMillis();
		counter.start();
		control.setText(R.string.pause);
		state = 1;
		timeDisplay.setTextColor(Color.BLACK);
		// Keep the count when resuming after a pause
		if (pomodoroCount == 0) {
			pomodoroCount = 1;
		}
		counterTxt.setText(String.valueOf(pomodoroCount));
		button_stop.setEnabled(true);
	}

	private void pause() {
		// On pause also display how much time is left
		// Get the current time
		currentTime = System.currentTimeMillis();

		// Get time elapsed till current time
		timeElapsed = currentTime - startTime;

		// Change clock color
		timeDisplay.setTextColor(Color.RED);

		// Check how much time remains
		if (prevTimeRemaining == 0) 
		{
			timeRemaining = timer - timeElapsed;
		} 
		else 
		{
			timeRemaining = prevTimeRemaining - timeElapsed;
		}

		// Pause the timer
		counter.cancel();

		// Display how much time remains on the screen
		timeDisplay.setText(formatTime(timeRemaining));
		control.setText(R.string.resume);
		// Kept so the next pause subtracts from what was left, not from the full time.
		prevTimeRemaining = timeRemaining;

		// Reset the counter for future use
		counter = new MyCount(timeRemaining, 100);
		state = 0;
	}

	/**
	 * The count was already zeroed in onFinish. Setting state 0 makes the next click start a new
	 * session.
	 */
	private void onDone() {
		// Restart the timer
		prevTimeRemaining = 0;
		counter = new MyCount(timer, 100);
		control.setText(R.string.start);
		timeDisplay.setText(R.string.empty);
		state = 0;
	}

	private void stop() {
		// Cancel the timer and reset all parameters
		counter.cancel();
		timeDisplay.setText(R.string.empty);
		control.setText(R.string.start);
		prevTimeRemaining = 0;
		// A fresh full-length timer is made because a cancelled one is not reused here.
		counter = new MyCount(timer, 100);
		pomodoroCount = 0;
		isBreakTaken = false;
		counterTxt.setText(String.valueOf(pomodoroCount));
		state = 0;
		button_stop.setEnabled(false);
		timeDisplay.setTextColor(Color.BLACK);
	}

	public String formatTime(long millis) {
		// Convert millis to human readable format
		long seconds = millis / 1000;
		long minutes = seconds / 60;

		seconds = seconds % 60;
		// Hours are dropped. 3725000 ms shows as "02:05".
		minutes = minutes % 60;

		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);

		if (seconds < 10)
			secondsD = "0" + seconds;
		if (minutes < 10)
			minutesD = "0" + minutes;

		return minutesD + ":" + secondsD;
	}

	private void vibrate() {
		// Make phone vibrate for 1 second
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(1000);
	}

	private void playSound(String soundString) {
		// Retrieve user preference for sound and play it
		MediaPlayer mpt;

		if (soundString.equals("Sound 1")) 
		{
			mpt = MediaPlayer.create(this, R.raw.sound1);
		} 
		else if (soundString.equals("Sound 2")) 
		{
			mpt = MediaPlayer.create(this, R.raw.sound2);
		} 
		else if (soundString.equals("Sound 3")) 
		{
			mpt = MediaPlayer.create(this, R.raw.sound3);
		} 
		else if (soundString.equals("Sound 4")) 
		{
			mpt = MediaPlayer.create(this, R.raw.sound4);
		} 
		else 
		{
			mpt = MediaPlayer.create(this, R.raw.sound5);
		}

		// Each finish makes a new player, so each one frees itself when its sound ends.
		mpt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mpt.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu button selection actions
		switch (item.getItemId()) {
		// Settings button
		case R.id.settings:
			// The timer is reset before leaving for another screen. Every menu item is reported as
			// handled.
			stop();
			Intent settings = new Intent(PomodoroAddicted.this, Settings.class);
			startActivity(settings);
			break;
			// About button
		case R.id.about:
			stop();
			Intent aboutScreen = new Intent(PomodoroAddicted.this, About.class);
			startActivity(aboutScreen);
			break;
		}

		return true;
	}

	private void loadPreferences() {
		// Load application preferences from shared preferences
		SharedPreferences prefsPrivate = getSharedPreferences("POMODORO_PREFS", MODE_PRIVATE);
		// The defaults are 4 pomodoros and a 600000 ms (10 min) long break.
		pomodoros = prefsPrivate.getInt("POMODOROS", 4);
		longBreakTimeMili = prefsPrivate.getInt("LONGBREAK_MILI", 600000);
		vibrate = prefsPrivate.getBoolean("VIBRATE", true);
		sound = prefsPrivate.getBoolean("SOUND", true);
		soundString = prefsPrivate.getString("SOUND_TYPE", "Sound 1");
	}

	private void notifyUser(String notificationType) {
		// Setup and load notification
		notifyDetails = new Notification(R.drawable.tomato_icon, notificationType, System.currentTimeMillis());

		// Get the context for the notification
		Context context = getApplicationContext();

		// Additional notification info
		CharSequence contentText = "Click me to open the timer";			
		// The activity's own launch intent is reused so that tapping the notification reopens the
		// timer.
		Intent notifyIntent = getIntent();
		PendingIntent intent = PendingIntent.getActivity(PomodoroAddicted.this, 0, notifyIntent, 0);

		// Set latest info in notification 
		notifyDetails.setLatestEventInfo(context, notificationType, contentText, intent);

		// Pass the notification to notification manager
		mNotificationManager.notify(SIMPLE_NOTIFICATION_ID, notifyDetails);
	}

	private void hideNotification() {
		// Hide notification from top bar
		mNotificationManager.cancel(SIMPLE_NOTIFICATION_ID);
	}
}
