/*
 * Callbacks the metronome invokes on each tick and on reset.
 */
package metronome;

public interface Action {

	public void actionCancel();

	public void actionRun();

}
