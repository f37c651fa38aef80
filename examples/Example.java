import metronome.Metronome;

/**
 * Ticks at the bpm and for the seconds given as arguments, or at the defaults when given none.
 */
public class Example {

	public static void main(String[] args) {
		Metronome metronome = new Metronome();
		if (args.length == 0) {
			metronome.start();
		} else {
			// Takes bpm then seconds; both arguments must be present and numeric.
			metronome.start(Integer.parseInt(args[0]), Long.parseLong(args[1]));
		}
	}

}
