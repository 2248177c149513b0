import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;

/**
 * The scan of a FITS file: an 8-bit image with time columns and frequency channels, and its Info.
 * data[k] is file row k; image row y is file row height-1-y, as Info reverses the frequency axis.
 */
public class Spectrum {

	private final byte[][] data;

	private final Info info;

	private final int width, height;

	private int minValue, maxValue;

	/** Reads a FITS file or URL; a file that can't be read throws an unchecked exception. */
	public Spectrum(String name) {
		try {
			Fits fits = new Fits(name);
			BasicHDU<?> hdu = fits.readHDU();
			data = (byte[][]) hdu.getKernel();
			info = new Info(hdu.getHeader());
			BasicHDU<?> axes = fits.readHDU();
			if (axes instanceof BinaryTableHDU)
				info.readAxes((BinaryTableHDU) axes);
			else
				info.createAxes();
			fits.close();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read spectrum " + name, e);
		}
		height = data.length;
		width = data[0].length;
		setDataBuffer();
	}

	/** One bank per file row, as Info.getFlux reads them. */
	private void setDataBuffer() {
		info.setDataBuffer(new DataBufferByte(data, width));
	}

	/** File row of image row y. */
	private byte[] row(int y) {
		return data[height - 1 - y];
	}

	public Info getInfo() {
		return info;
	}

	/** A one-band 8-bit raster of the image, rows flipped from the file. */
	public WritableRaster getRaster() {
		WritableRaster raster = Raster.createInterleavedRaster(
				DataBuffer.TYPE_BYTE, width, height, 1, null);
		for (int y = 0; y < height; y++)
			raster.setDataElements(0, y, width, 1, row(y));
		return raster;
	}

	/** Each pixel becomes the mean of the n pixels of its channel from its column on. */
	public void integrate(int n) {
		for (byte[] r : data) {
			int sum = 0;
			for (int x = 0; x < n && x < width; x++)
				sum += r[x] & 255;
			for (int x = 0; x < width; x++) {
				int count = Math.min(n, width - x);
				int value = r[x] & 255;
				r[x] = (byte) (sum / count);
				sum -= value;
				if (x + n < width)
					sum += r[x + n] & 255;
			}
		}
	}

	/** Subtracts from every channel its mean over the columns of roi, clipped to 0..255. */
	public void background(Rectangle roi) {
		for (byte[] r : data) {
			int sum = 0;
			for (int x = roi.x; x < roi.x + roi.width; x++)
				sum += r[x] & 255;
			int mean = sum / roi.width;
			for (int x = 0; x < width; x++)
				r[x] = (byte) Math.max(0, (r[x] & 255) - mean);
		}
	}

	/** Lowest and highest pixel value inside view. */
	public void computeExtrema(Rectangle view) {
		minValue = 255;
		maxValue = 0;
		for (int y = view.y; y < view.y + view.height; y++) {
			byte[] r = row(y);
			for (int x = view.x; x < view.x + view.width; x++) {
				minValue = Math.min(minValue, r[x] & 255);
				maxValue = Math.max(maxValue, r[x] & 255);
			}
		}
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	/** Moves image row ichan to the last row and the rows after it up by one. */
	public void shiftChannel(int ichan) {
		byte[] moved = row(ichan);
		for (int y = ichan + 1; y < height; y++)
			data[height - y] = row(y);
		data[0] = moved;
		setDataBuffer();
		info.shiftChannel(ichan);
	}

	/** The n values of column x from image row y down. */
	public byte[] getSpectrum(int x, int y, int n) {
		byte[] spec = new byte[n];
		for (int k = 0; k < n; k++)
			spec[k] = row(y + k)[x];
		return spec;
	}
}
