/*
 * Builds a JCSpectrum from a 40 by 20 ramp file with axes inside a shown frame, then drives it
 * through mouse events and menu calls and checks the view, pixel values and info readout. Regions
 * come from drag, which sends press, drag and release to the image part and reads the region back.
 * The ramp helper gives each expected pixel by mapping image row y to file row H-1-y.
 */
import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Action and Color menu jobs, on a spectrum joined to a frame as Viewer's Open action does. */
public class JCSpectrumTest {

	/**
	 * The largest ramp value, 10 * 19 + 39 = 229, still fits an unsigned byte.
	 */
	static final int W = 40, H = 20;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	JFrame frame;
	JCSpectrum spectrum;
	JCSpectrumImage image;

	@Before
	public void open() throws Exception {
		String name = FitsFiles.write(folder.newFile("s.fits"), FitsFiles.ramp(W, H), true).getPath();
		frame = new JFrame();
		frame.setSize(640, 400);
		spectrum = new JCSpectrum(name);
		frame.getContentPane().add(spectrum);
		frame.setVisible(true);
		frame.validate();
		spectrum.setPaletteName(Palette.getNames()[0]);
		spectrum.unzoomAll();
		image = (JCSpectrumImage) part(BorderLayout.CENTER);
	}

	@After
	public void close() {
		frame.dispose();
	}

	Container part(String where) {
		return (Container) ((BorderLayout) spectrum.getLayout()).getLayoutComponent(where);
	}

	/** Drags a region on the image with the mouse and returns it in image coordinates. */
	Rectangle drag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
		return spectrum.getRoi();
	}

	void mouse(int id, int x, int y) {
		image.dispatchEvent(new MouseEvent(image, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
				false, MouseEvent.BUTTON1));
	}

	/** Image row y, column x of the ramp as loaded. */
	static int ramp(int x, int y) {
		return 10 * (H - 1 - y) + x;
	}

	static int value(byte[] column, int k) {
		// Bytes above 127 read as negative, so the mask restores 0..255.
		return column[k] & 255;
	}

	@Test
	public void zoomScrollAndUnzoomAll() {
		Rectangle roi = drag(20, 20, 200, 120);
		spectrum.zoom();
		assertEquals(roi, image.getView());
		// The horizontal bar is the second child of the first component in the SOUTH part; moving
		// it two columns shifts the view right while its size stays.
		JScrollBar horizontal = (JScrollBar) ((Container) part(BorderLayout.SOUTH).getComponent(0)).getComponent(1);
		horizontal.setValue(roi.x + 2);
		assertEquals(new Rectangle(roi.x + 2, roi.y, roi.width, roi.height), image.getView());
		spectrum.unzoomAll();
		assertEquals(new Rectangle(0, 0, W, H), image.getView());
	}

	@Test
	public void backgroundWithoutRegionSubtractsEachChannelMean() {
		spectrum.background();
		// the whole-image region spans columns 0..W-2, whose mean in every channel lies 19 above its start
		byte[] column30 = spectrum.getSpectrum(30, 0, H);
		byte[] column5 = spectrum.getSpectrum(5, 0, H);
		for (int y = 0; y < H; y++) {
			// Column 30 gives 30 - 19 = 11; column 5 would give -14 and is clipped to 0.
			assertEquals(11, value(column30, y));
			assertEquals(0, value(column5, y));
		}
	}

	@Test
	public void integrateAveragesOverRegionWidth() {
		int n = drag(0, 10, 200, 100).width;
		spectrum.integrate();
		byte[] column = spectrum.getSpectrum(0, 0, H);
		// Column 0 averages columns 0..n-1 of its channel, whose sum is n times the start plus
		// n(n-1)/2, so the mean is the start plus (n-1)/2 rounded down, e.g. n = 4 gives start +
		// 1.
		for (int y = 0; y < H; y++)
			assertEquals(ramp(0, y) + (n - 1) / 2, value(column, y));
	}

	@Test
	public void shiftMovesRegionChannelsToBottom() {
		Rectangle roi = drag(10, 60, 100, 150);
		spectrum.shiftChannel();
		byte[] column = spectrum.getSpectrum(0, 0, H);
		// The moved block runs from row roi.y through roi.y + roi.height inclusive, hence
		// roi.height + 1 rows; the other rows must keep their order from the top, and the block
		// must fill the last rows in its old order.
		int moved = roi.height + 1, y = 0;
		for (int row = 0; row < H; row++)
			if (row < roi.y || row > roi.y + roi.height)
				assertEquals(ramp(0, row), value(column, y++));
		for (int k = 0; k < moved; k++)
			assertEquals(ramp(0, roi.y + k), value(column, H - moved + k));
	}

	@Test
	public void colorRescaleSetsSlidersToViewExtrema() {
		Rectangle roi = drag(50, 50, 300, 200);
		spectrum.zoom();
		spectrum.rescaleColor();
		// After zoom the view is the region; ramp values grow to the right and upwards, so the
		// minimum is at its bottom-left pixel and the maximum at its top-right.
		assertEquals(ramp(roi.x, roi.y + roi.height - 1), spectrum.getMinColorValue());
		assertEquals(ramp(roi.x + roi.width - 1, roi.y), spectrum.getMaxColorValue());
	}

	@Test
	public void mouseMoveShowsPositionAndFluxInInfo() {
		mouse(MouseEvent.MOUSE_MOVED, image.getWidth() - 1, image.getHeight() - 1);
		JCSpectrumInfo info = (JCSpectrumInfo) part(BorderLayout.NORTH);
		assertEquals(W - 1, info.mouseX);
		assertEquals(H - 1, info.mouseY);
		assertEquals(ramp(W - 1, H - 1), info.mInfo.getFlux(info.mouseX, info.mouseY), 0);
	}

	@Test
	public void fileUrlLoadsSameSpectrum() throws Exception {
		// File.toURI ends a directory's URI in a slash, so appending the name gives a file URL to
		// the same FITS file.
		JCSpectrum fromUrl = new JCSpectrum(folder.getRoot().toURI() + "s.fits");
		assertEquals(java.util.Arrays.toString(spectrum.getSpectrum(7, 0, H)),
				java.util.Arrays.toString(fromUrl.getSpectrum(7, 0, H)));
	}
}
