/*
 * Runs Synth's save and play on a 12 by 8 ramp spectrum with no region, waits for its synth
 * thread, and checks the sizes of what it wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Play and Save as the Controls buttons call them, on the sound card stand-in (stubs/asound.conf). */
public class SynthTest {

	static final int W = 12, H = 8, TONE_BYTES = 8820;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Synth synth;

	@Before
	public void open() throws Exception {
		File f = FitsFiles.write(folder.newFile("s.fits"), FitsFiles.ramp(W, H), false);
		synth = new Synth();
		JCSpectrum spectrum = new JCSpectrum(f.getPath());
		spectrum.unzoomAll();
		synth.setSpectrum(spectrum);
	}

	@After
	public void close() {
		synth.dispose();
	}

	void waitForSynth() throws InterruptedException {
		// Waits at most 30 seconds for the synth thread to end before the output is read.
		synth.synthThread.thread.join(30000);
	}

	@Test
	public void saveWritesWaveWithSizes() throws Exception {
		File wav = new File(folder.getRoot(), "out.wav");
		synth.save(wav.getPath());
		waitForSynth();
		// with no region the whole spectrum less one column plays: one tone a column
		int data = (W - 1) * TONE_BYTES;
		try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
			assertEquals(44 + data, f.length());
			// WAV fields are little-endian while RandomAccessFile.readInt reads big-endian, hence
			// reverseBytes; offset 4 holds the RIFF size, 36 plus the data, and offset 40 the data
			// size after the 44-byte header.
			assertEquals(36 + data, Integer.reverseBytes(readInt(f, 4)));
			assertEquals(data, Integer.reverseBytes(readInt(f, 40)));
		}
	}

	static int readInt(RandomAccessFile f, long at) throws Exception {
		f.seek(at);
		return f.readInt();
	}

	@Test
	public void playSendsSoundToLine() throws Exception {
		File played = new File(System.getenv("SYNTH_SOUND_FILE"));
		// Deleting first keeps bytes from an earlier run out of the count.
		played.delete();
		synth.play();
		waitForSynth();
		byte[] samples = Files.readAllBytes(played.toPath());
		assertEquals((W - 1) * TONE_BYTES, samples.length);
		boolean sound = false;
		// At least one non-zero byte shows the tones were not silence.
		for (byte b : samples)
			sound |= b != 0;
		assertTrue(sound);
	}
}
