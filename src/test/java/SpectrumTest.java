/*
 * Writes small ramp FITS files with FitsFiles, reads them back as Spectrum, and checks row
 * flipping, both axis sources, integration, channel shifting, column reads, extrema and the error
 * on bad input.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpectrumTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Spectrum read(int width, int height, boolean axes) throws Exception {
		File f = FitsFiles.write(folder.newFile(), FitsFiles.ramp(width, height), axes);
		return new Spectrum(f.getPath());
	}

	@Test
	public void imageRowsAndFluxAreFileRowsFlipped() throws Exception {
		Spectrum s = read(6, 4, true);
		// image row 0 is file row 3, whose column 2 holds 32
		assertEquals(32, s.getRaster().getSample(2, 0, 0));
		assertEquals(32f, s.getInfo().getFlux(2, 0), 0);
		// Image row 3 is file row 0, whose column 2 holds 2.
		assertEquals(2, s.getRaster().getSample(2, 3, 0));
		assertEquals(2f, s.getInfo().getFlux(2, 3), 0);
	}

	@Test
	public void axesComeFromTableElseFromHeader() throws Exception {
		Info table = read(6, 4, true).getInfo();
		// Table frequency is 10 * index + 1000 and image row 0 is file row 3, giving 1030; time
		// index 2 is 2 * 0.5 = 1 s after 12:00:00.
		assertEquals(1030f, table.getFreq(0), 1e-3);
		assertEquals(1000f, table.getFreq(3), 1e-3);
		assertEquals(12 * 3600 + 1f, table.getTime(2), 1e-3);
		Info header = read(6, 4, false).getInfo();
		// Without the table, frequency is 100 plus 2 per file row, so 106 at image row 0, and time
		// steps by 0.25 s per column.
		assertEquals(106f, header.getFreq(0), 1e-3);
		assertEquals(100f, header.getFreq(3), 1e-3);
		assertEquals(12 * 3600 + 0.5f, header.getTime(2), 1e-3);
		assertEquals(12 * 3600 + 5f, header.timeStringToFloat("12:00:05"), 0);
	}

	@Test
	public void integrateTakesFewerColumnsAtRightEdge() throws Exception {
		Spectrum s = read(6, 4, false);
		s.integrate(3);
		byte[] row = new byte[6];
		s.getRaster().getDataElements(0, 3, 6, 1, row);
		// Image row 3 holds 0..5; windows of three give 1, 2, 3, 4, then the last two columns
		// average only (4 + 5) / 2 = 4 and 5.
		assertEquals("[1, 2, 3, 4, 4, 5]", java.util.Arrays.toString(row));
	}

	@Test
	public void shiftMovesPixelsFluxAndLabelsTogether() throws Exception {
		Spectrum s = read(6, 4, true);
		s.shiftChannel(1);
		Info info = s.getInfo();
		// Image row 1 (file row 2, values 20..25) goes to the bottom with its flux and frequency
		// 1020, and old row 2 (10..15, 1010) moves up to row 1.
		assertEquals(20, s.getRaster().getSample(0, 3, 0));
		assertEquals(25f, info.getFlux(5, 3), 0);
		assertEquals(1020f, info.getFreq(3), 1e-3);
		assertEquals(10, s.getRaster().getSample(0, 1, 0));
		assertEquals(1010f, info.getFreq(1), 1e-3);
	}

	@Test
	public void getSpectrumReadsColumnDownwards() throws Exception {
		byte[] column = read(6, 4, false).getSpectrum(4, 1, 3);
		assertEquals("[24, 14, 4]", java.util.Arrays.toString(column));
	}

	@Test
	public void extremaStayInsideView() throws Exception {
		Spectrum s = read(6, 4, false);
		s.computeExtrema(new Rectangle(1, 1, 2, 2));
		// The view covers file rows 2 and 1 in columns 1 and 2, so values 11 to 22.
		assertEquals(1 + 10, s.getMinValue());
		assertEquals(2 + 20, s.getMaxValue());
	}

	@Test(expected = IllegalArgumentException.class)
	public void fileThatIsNotFitsThrowsUnchecked() throws Exception {
		File f = folder.newFile("not.fits");
		java.nio.file.Files.writeString(f.toPath(), "not a FITS file");
		new Spectrum(f.getPath());
	}
}
