/*
 * Drives the pomodoro timer screen under Robolectric by tapping its start and stop views and
 * moving the main looper's clock forward. Each test then checks the timer text and colour, the
 * pomodoro count, the notification title, the sounds started and the vibration. Each test gets a
 * freshly set-up activity from launch. Every MediaPlayer created along the way lands in players,
 * so soundsStarted sees each sound a run began. Most waits are one second past a phase end, such
 * as 1501 s for a 25-minute pomodoro and 301 s for a 5-minute break, so the phase has surely ended
 * before the checks.
 */
package com.dratevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratevan.about.About;
import com.dratevan.settings.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class PomodoroAddictedTest {
	/**
	 * Kept so a test can drive the lifecycle of the same activity, such as pause/resume or
	 * stop/restart around a preferences change or a trip to Settings.
	 */
	private ActivityController<PomodoroAddicted> controller;
	private PomodoroAddicted activity;
	/**
	 * Filled by the create listener set in launch. JUnit builds a new test instance per test, so
	 * the list starts empty each time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void launch() {
		// The phone's media: every sound resource plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Registered before setup so that players created during launch are caught as well.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(PomodoroAddicted.class).setup();
		activity = controller.get();
		// Runs the work posted during launch, so each test starts from the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns source resource ids in creation order. A player that was only prepared, paused or
	 * stopped does not count.
	 */
	private List<Integer> soundsStarted() {
		List<Integer> sounds = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			// A player that has played to its end is released (END).
			if (player.getState() == State.STARTED || player.getState() == State.END) {
				sounds.add(player.getSourceResId());
			}
		}
		return sounds;
	}

	/**
	 * Moves the paused main looper's clock forward and runs every message due in that span, which
	 * is what makes the countdown advance.
	 */
	private void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Notification id 0. This returns null while none is posted or after it is cancelled, which
	 * the assertNull checks rely on.
	 */
	private Notification notification() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	/**
	 * Fails when no notification is showing, so it is only called after a phase change has posted
	 * one.
	 */
	private String notificationTitle() {
		return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/**
	 * The state expected after launch, stop, the back key, the Settings or About menu item, and a
	 * tap on Restart.
	 */
	private void assertIdle() {
		assertEquals("0", text(R.id.pomodoro_count_txt).getText().toString());
		assertEquals(activity.getString(R.string.empty), text(R.id.timer).getText().toString());
		assertEquals("Start", text(R.id.start).getText().toString());
		assertFalse(activity.findViewById(R.id.stop).isEnabled());
	}

	@Test
	public void opensIdle() {
		assertIdle();
	}

	@Test
	public void startRunsTwentyFiveMinuteCountdown() {
		tap(R.id.start);
		// Half a second in, the display still reads the full 25:00 and the first pomodoro is
		// already counted.
		idle(Duration.ofMillis(500));

		assertEquals("25:00", text(R.id.timer).getText().toString());
		assertEquals("1", text(R.id.pomodoro_count_txt).getText().toString());
		assertEquals("Pause", text(R.id.start).getText().toString());
		assertTrue(activity.findViewById(R.id.stop).isEnabled());
		// After 24 more minutes, 24.5 minutes have run; the one minute or so left reads 01:00.
		idle(Duration.ofMinutes(24));
		assertEquals("01:00", text(R.id.timer).getText().toString());
	}

	@Test
	public void pauseShowsTimeLeftInRedAndResumeGoesOnFromThere() {
		tap(R.id.start);
		// The pause comes 60.5 s in. The 23 min 59.5 s left reads 24:00, shown in red while
		// paused.
		idle(Duration.ofMillis(60500));
		tap(R.id.start);
		assertEquals("24:00", text(R.id.timer).getText().toString());
		assertEquals(Color.RED, text(R.id.timer).getCurrentTextColor());
		assertEquals("Resume", text(R.id.start).getText().toString());

		// Ten paused minutes leave the display unchanged.
		idle(Duration.ofMinutes(10));
		assertEquals("24:00", text(R.id.timer).getText().toString());
		tap(R.id.start);
		assertEquals("Pause", text(R.id.start).getText().toString());
		// After resuming, 23 minutes leave about one minute. No notification appears until the
		// next 61 s pass the pomodoro's end.
		idle(Duration.ofMinutes(23));
		assertEquals("01:00", text(R.id.timer).getText().toString());
		assertNull(notification());
		idle(Duration.ofSeconds(61));
		assertEquals("short break time!", notificationTitle());
	}

	@Test
	public void pauseInBreakShowsWhatIsLeftOfTheBreak() {
		tap(R.id.start);
		idle(Duration.ofMillis(60500));
		tap(R.id.start);
		tap(R.id.start);
		// 60.5 s before the pause plus 1441 s after it make 1501.5 s of running, just past the
		// 25-minute pomodoro.
		idle(Duration.ofSeconds(1441));
		assertEquals("short break time!", notificationTitle());

		idle(Duration.ofMinutes(3));
		// Three minutes into the 5-minute break, a pause shows the 02:00 left. The 121 s run after
		// resuming ends the break.
		tap(R.id.start);
		assertEquals("02:00", text(R.id.timer).getText().toString());
		tap(R.id.start);
		idle(Duration.ofSeconds(121));
		assertEquals("get back to work!", notificationTitle());
		// A pause in the next pomodoro reckons from its own length too.
		idle(Duration.ofMinutes(5));
		tap(R.id.start);
		// Five minutes into the next 25-minute pomodoro, a pause shows 20:00.
		assertEquals("20:00", text(R.id.timer).getText().toString());
	}

	@Test
	public void cycleRunsBreaksUntilDoneThenRestarts() {
		// Sets two pomodoros per cycle in the same preferences file and key that SettingsTest
		// reads. The pause and resume let the activity take up the new count before the first tap.
		activity.getSharedPreferences("POMODORO_PREFS", Context.MODE_PRIVATE).edit()
				.putInt("POMODOROS", 2).commit();
		controller.pause().resume();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		tap(R.id.start);
		// End of pomodoro 1 brings a green 05:00 short break, sound1 once and 1000 ms of
		// vibration; the count stays 1 through the break.
		idle(Duration.ofSeconds(1501));
		assertEquals("short break time!", notificationTitle());
		assertEquals(Color.GREEN, text(R.id.timer).getCurrentTextColor());
		assertEquals("05:00", text(R.id.timer).getText().toString());
		assertEquals(List.of(R.raw.sound1), soundsStarted());
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		assertEquals("1", text(R.id.pomodoro_count_txt).getText().toString());

		// End of the break turns the timer text black and counts pomodoro 2.
		idle(Duration.ofSeconds(301));
		assertEquals("get back to work!", notificationTitle());
		assertEquals(Color.BLACK, text(R.id.timer).getCurrentTextColor());
		assertEquals("2", text(R.id.pomodoro_count_txt).getText().toString());

		// The second pomodoro ends the two-pomodoro cycle. The count drops to 0 and sound1 has
		// been started three times, once each for pomodoro 1's end, the break's end and the final
		// end.
		idle(Duration.ofSeconds(1501));
		assertEquals("done!", text(R.id.timer).getText().toString());
		assertEquals(Color.RED, text(R.id.timer).getCurrentTextColor());
		assertEquals("Done!", notificationTitle());
		assertEquals("0", text(R.id.pomodoro_count_txt).getText().toString());
		assertEquals("Restart", text(R.id.start).getText().toString());
		assertFalse(activity.findViewById(R.id.stop).isEnabled());
		assertEquals(List.of(R.raw.sound1, R.raw.sound1, R.raw.sound1), soundsStarted());
		// Tapping the notification would bring back the timer activity.
		Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(PomodoroAddicted.class.getName(), tapped.getComponent().getClassName());

		// A first tap on Restart returns to the idle state; a second tap starts a new cycle at
		// pomodoro 1.
		tap(R.id.start);
		assertIdle();
		tap(R.id.start);
		idle(Duration.ofMillis(500));
		assertEquals("25:00", text(R.id.timer).getText().toString());
		assertEquals("1", text(R.id.pomodoro_count_txt).getText().toString());
	}

	@Test
	public void stopInBreakResetsAndNextSessionRunsFromTheStart() {
		tap(R.id.start);
		// 1561 s is one minute into the short break.
		idle(Duration.ofSeconds(1501 + 60));
		assertEquals("short break time!", notificationTitle());

		tap(R.id.stop);
		assertIdle();
		assertEquals(Color.BLACK, text(R.id.timer).getCurrentTextColor());
		assertNull(notification());
		// Ten more minutes leave the timer text empty, so a stop leaves no countdown running.
		idle(Duration.ofMinutes(10));
		assertEquals(activity.getString(R.string.empty), text(R.id.timer).getText().toString());

		tap(R.id.start);
		// The next session starts with a full-length first pomodoro, and the count restarts at 1.
		idle(Duration.ofSeconds(1501));
		assertEquals("short break time!", notificationTitle());
		assertEquals("1", text(R.id.pomodoro_count_txt).getText().toString());
	}

	@Test
	public void backKeyStopsTimerAndRemovesNotification() {
		tap(R.id.start);
		idle(Duration.ofSeconds(1501));
		assertEquals("short break time!", notificationTitle());

		// Sends both the down and the up event, as a real key press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(notification());
		assertIdle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuSettingsAndAboutStopTimerAndOpenTheirScreens() {
		// RoboMenu lets the test read the titles of the inflated options menu.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Timer", menu.findItem(R.id.timer).getTitle().toString());
		assertEquals("Settings", menu.findItem(R.id.settings).getTitle().toString());
		assertEquals("About", menu.findItem(R.id.about).getTitle().toString());

		tap(R.id.start);
		// The Timer item returns true while a pomodoro runs. It starts no screen and leaves the
		// count at 1, so the running pomodoro goes on.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.timer));
		assertEquals("1", text(R.id.pomodoro_count_txt).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Settings, and later About, stop the timer back to idle before their screen is opened.
		shadowOf(activity).clickMenuItem(R.id.settings);
		assertIdle();
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		tap(R.id.start);
		shadowOf(activity).clickMenuItem(R.id.about);
		assertIdle();
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsApplyOnReturn() {
		// The timer is sent to the background. Settings is then built from the intent the timer
		// started, as if opened from its menu.
		shadowOf(activity).clickMenuItem(R.id.settings);
		controller.pause().stop();
		Activity settings = Robolectric.buildActivity(Settings.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		((SeekBar) settings.findViewById(R.id.time_sb)).setProgress(4);
		((Spinner) settings.findViewById(R.id.longbreak_timer)).setSelection(1);
		((ToggleButton) settings.findViewById(R.id.vibrate_toggle)).setChecked(false);
		((ToggleButton) settings.findViewById(R.id.sound_toggle)).setChecked(false);
		// Only a key-down is sent; SettingsTest shows that alone saves and closes Settings.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Restarting and resuming the timer brings it back after Settings has saved.
		controller.restart().resume();

		tap(R.id.start);
		// Progress 4 means 5 pomodoros and spinner index 1 means a 20-minute long break, as
		// SettingsTest shows. 4 × 1501 + 3 × 301 = 6907 s covers four pomodoros and three short
		// breaks, so the fourth pomodoro has just ended and a long break begins instead of a short
		// one.
		idle(Duration.ofSeconds(4 * 1501 + 3 * 301));
		assertEquals("long break time!", notificationTitle());
		assertEquals("4", text(R.id.pomodoro_count_txt).getText().toString());
		// Another 19 min less 0.5 s leaves about one minute of the 20-minute long break. The next
		// 61 s end it and start the fifth pomodoro.
		idle(Duration.ofMinutes(19).minusMillis(500));
		assertEquals("01:00", text(R.id.timer).getText().toString());
		idle(Duration.ofSeconds(61));
		assertEquals("get back to work!", notificationTitle());
		assertEquals("5", text(R.id.pomodoro_count_txt).getText().toString());
		// The fifth pomodoro ends the 5-pomodoro cycle.
		idle(Duration.ofSeconds(1501));
		assertEquals("done!", text(R.id.timer).getText().toString());

		// With vibration and sound off, nothing vibrated and no MediaPlayer was ever created.
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		assertTrue(players.isEmpty());
	}
}
