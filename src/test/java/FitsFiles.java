import java.io.File;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;

/** Writes small 8-bit spectra as FITS files, laid out as Spectrum reads them. */
class FitsFiles {

	/** File row k, column x holds 10 * k + x. */
	static byte[][] ramp(int width, int height) {
		byte[][] rows = new byte[height][width];
		for (int k = 0; k < height; k++)
			for (int x = 0; x < width; x++)
				rows[k][x] = (byte) (10 * k + x);
		return rows;
	}

	/**
	 * With axes, a binary table follows whose row 0 holds time 0..width-1 (scaled by 0.5) and
	 * frequency 0..height-1 (scaled by 10, plus 1000).
	 */
	static File write(File file, byte[][] rows, boolean axes) throws Exception {
		Fits fits = new Fits();
		BasicHDU<?> image = Fits.makeHDU(rows);
		Header h = image.getHeader();
		h.addValue("TIME-OBS", "12:00:00.000", "");
		h.addValue("DATE", "2026-12-17", "");
		h.addValue("CONTENT", "Test scan", "");
		h.addValue("CRVAL2", 100.0, "");
		h.addValue("CDELT2", 2.0, "");
		h.addValue("CDELT1", 0.25, "");
		fits.addHDU(image);
		if (axes) {
			int[] time = new int[rows[0].length], freq = new int[rows.length];
			for (int i = 0; i < time.length; i++)
				time[i] = i;
			for (int i = 0; i < freq.length; i++)
				freq[i] = i;
			BasicHDU<?> table = Fits.makeHDU(new BinaryTable(new Object[][] { { time, freq } }));
			Header t = table.getHeader();
			t.addValue("TTYPE1", "Time", "");
			t.addValue("TTYPE2", "Frequency", "");
			t.addValue("TSCAL1", 0.5, "");
			t.addValue("TZERO1", 0.0, "");
			t.addValue("TSCAL2", 10.0, "");
			t.addValue("TZERO2", 1000.0, "");
			fits.addHDU(table);
		}
		fits.write(file);
		fits.close();
		return file;
	}
}
