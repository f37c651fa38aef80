/*
 * Drives a java.util.Timer that calls the current Action's actionRun once per beat, and can stop
 * itself after a set number of seconds. start() builds a new timer and task from the stored bpm
 * and duration. stop() and the expiry task both go through reset(), which cancels the timer and
 * calls actionCancel. The default action prints the seconds elapsed since its first tick.
 */
package metronome;

import java.util.Timer;
import java.util.TimerTask;

public class Metronome {

	private Timer timer = null;
	private Action currentAction;
	private TimerTask currentTask;
	// Default values
	private int bpm = 125;
	private long duration = 30;

	public Metronome() {
		this.currentAction = new Action() {

			private long startTime = -1;

			@Override
			public void actionCancel() {
				this.startTime = -1;

			}

			@Override
			public void actionRun() {
				double elapsedTime = 0;
 				// A negative start time marks the first tick, which reports 0 seconds.
 				if (this.startTime < 0) {
					this.startTime = System.nanoTime();
				} else {
					elapsedTime = (System.nanoTime() - this.startTime) / 1000000000.0;
				}
				System.out.format("tick: %f s%n", elapsedTime);

			}
		};

		this.currentTask = null;
	}

	private void reset() {
		Timer t = this.timer;
		// Cleared first so a pending expiry task sees that its timer was replaced.
		this.timer = null;
		this.currentAction.actionCancel();
		// The timer may already be gone (never started, or stopped after the duration ran out)
		if (t != null) {
			t.cancel();
		}
	}

	public synchronized void stop() {
		reset();
		this.currentTask = null;
	}

	public synchronized void start() {
		if (this.currentTask != null) {
			reset();
		}
		// Whole milliseconds per beat: at 125 bpm, 60000 / 125 = 480 ms. A bpm above 60000 gives 0
		// and is rejected.
		long period = (60 * 1000) / this.bpm;
		if (period <= 0) {
			throw new IllegalArgumentException("Non-positive period.");
		}
		this.timer = new Timer();
		this.currentTask = new TimerTask() {
			@Override
			public void run() {
				currentAction.actionRun();
			}
		};
		// The first tick fires at once, then one every period.
		this.timer.schedule(this.currentTask, 0, period);
		
		if (this.duration > 0) {
			// Captured so the expiry task can tell whether its own timer is still the current one.
			Timer started = this.timer;
			this.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Interrupt after duration seconds, unless a start() or stop() has replaced this timer
					synchronized (Metronome.this) {
						if (timer == started) {
							reset();
						}
					}
				}
			}, this.duration * 1000);
		}

	}
	
	public void start(int bpm, long duration) {
		this.bpm = bpm;
		this.duration = duration;
		start();
	}
	
	/**
	 * Stopping before the swap makes the outgoing action receive actionCancel.
	 */
	public void start(Action action) {
		if (this.timer != null) {
			stop();
		}
		this.currentAction = action;
		start();
	}
	
	public void start(int bpm, long duration, Action action) {
		this.bpm = bpm;
		this.duration = duration;
		start(action);
	}

}
