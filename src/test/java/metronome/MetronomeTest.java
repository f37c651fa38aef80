/*
 * Tests Metronome by sending System.out into a buffer before each test, then sleeping and
 * measuring or parsing what was printed. After each test the metronome is stopped and the real
 * System.out is restored. The tests cover default tick text and spacing, timed versus open-ended
 * runs, a custom Action, restarting, and zero bpm.
 */
package metronome;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetronomeTest {

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final Metronome metronome = new Metronome();

	@Before
	public void capture() {
		// Autoflush pushes each printed line into the buffer at once, so sizes read after a sleep
		// are current.
		System.setOut(new PrintStream(this.printed, true));
	}

	@After
	public void release() {
		// Ends any run a test left going, such as start(600, 0).
		this.metronome.stop();
		System.setOut(this.out);
	}

	private int printedAfter(long millis) throws InterruptedException {
		Thread.sleep(millis);
		return this.printed.size();
	}

	@Test
	public void defaultTicksFromZeroEvery480Milliseconds() throws Exception {
		this.metronome.start();
		Thread.sleep(800);
		String[] ticks = this.printed.toString().split("\\R");
		assertEquals("tick: 0.000000 s", ticks[0]);
		// Characters 6 to length minus 2 strip "tick: " and " s", leaving the seconds; 0.48 ± 0.2
		// is accepted.
		assertEquals(0.48, Double.parseDouble(ticks[1].substring(6, ticks[1].length() - 2)), 0.2);
	}

	@Test
	public void chosenTempoTicksForItsSecondsOrUntilStop() throws Exception {
		this.metronome.start(600, 0);
		// Operands run left to right; at 600 bpm a tick comes every 100 ms, so the later size must
		// be larger.
		assertTrue(printedAfter(300) < printedAfter(300));
		this.printed.reset();
		this.metronome.start(600, 1);
		int stopped = printedAfter(1300);
		assertEquals(stopped, printedAfter(300));
		int ticks = this.printed.toString().split("\\R").length;
		// One second at 600 bpm gives about 10 ticks; 5 to 15 allows for timing jitter.
		assertTrue(ticks > 5 && ticks < 15);
	}

	@Test
	public void ownActionRunsEachBeatAndIsCancelledAtTheEnd() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch cancelled = new CountDownLatch(1);
		this.metronome.start(600, 1, new Action() {

			@Override
			public void actionCancel() {
				cancelled.countDown();
			}

			@Override
			public void actionRun() {
				runs.incrementAndGet();
			}
		});
		assertTrue(cancelled.await(5, TimeUnit.SECONDS));
		assertTrue(runs.get() > 5);
		// The action replaces printing, so nothing reaches the buffer.
		assertEquals(0, this.printed.size());
	}

	@Test
	public void startWhileRunningBeginsAgainAndStopEnds() throws Exception {
		// Stopping a metronome that never started must not throw.
		new Metronome().stop();
		this.metronome.start(600, 0);
		Thread.sleep(300);
		this.metronome.start();
		Thread.sleep(300);
		this.metronome.stop();
		// Two zero-time ticks show the second start restarted the clock.
		assertTrue(this.printed.toString().matches("(?s)tick: 0\\.0+ s\\R.+tick: 0\\.0+ s\\R.*"));
		assertEquals(printedAfter(0), printedAfter(300));
	}

	@Test
	public void zeroBpmThrowsAndLeavesNoThread() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertThrows(ArithmeticException.class, () -> this.metronome.start(0, 5));
		// No thread may exist afterwards that was not there before.
		assertTrue(before.containsAll(Thread.getAllStackTraces().keySet()));
	}

}
