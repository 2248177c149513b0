/*
 * Loads a Spectrum from a file and builds a viewer around it: the JCSpectrumImage raster fills the
 * center, a JCSpectrumInfo header sits on top, and side panels hold the axes, scrollbars and two
 * color sliders. Moving a scrollbar builds a view rectangle and passes it to the image, and the
 * image calls back into updateView to keep the scrollbars and axes in step. Moving a slider
 * rebuilds the color model from the palette name and the slider range. The nested panels write the
 * outer scrollbar, axis and slider fields, so they must run after mSpectrum and mJCSpectrumImage
 * exist.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.IndexColorModel;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JCSpectrum extends JComponent implements AdjustmentListener,
		ChangeListener {

	private Spectrum mSpectrum = null;

	private JCSpectrumImage mJCSpectrumImage = null;

	private JCSpectrumInfo mJCSpectrumInfo = null;

	/**
	 * Assigned by JCEastside and JCSouthside rather than here, so these stay null until the
	 * constructor builds those panels.
	 */
	private JScrollBar horizSB, vertSB;

	private JCAxis vertAxis, horizAxis;

	/**
	 * Both sliders span 0 to 255, with maxColor starting at 255 and minColor at 0; any change
	 * reaches updateColor through stateChanged.
	 */
	private JSlider minColor, maxColor;

	private JCEastside mJCEastside;

	private JCSouthside mJCSouthside;

	private JProgressBar mJProgressBar;

	private JCGraph mJCGraph;

	private String mPaletteName = "";

	/** Creates vertical axis, vertical scrollbar and color handles */
	static class JCEastside extends JComponent {
		private final JCSpectrum spectrum;

		private JCColorHandles mJCColorHandles;

		/** Component for color handles */
		static class JCColorHandles extends JComponent {
			private final JCSpectrum.JCEastside eastside;

			public JCColorHandles(JCEastside eastside,
					JCSpectrum listener, int size) {
				this.eastside = eastside;
				// The width is 15 pixels and the height matches the image height passed in as
				// size.
				setPreferredSize(new Dimension(15, size));
				// Two rows put the max slider above the min slider.
				setLayout(new GridLayout(2, 1));
				eastside.spectrum.maxColor = new JSlider(JSlider.VERTICAL, 0,
						255, 255);
				eastside.spectrum.minColor = new JSlider(JSlider.VERTICAL, 0,
						255, 0);
				add(eastside.spectrum.maxColor);
				add(eastside.spectrum.minColor);
				eastside.spectrum.minColor.addChangeListener(listener);
				eastside.spectrum.maxColor.addChangeListener(listener);
				validate();
			}
		}

		public JCEastside(final JCSpectrum caller,
				JCSpectrum listener, int size) {
			spectrum = caller;
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// The axis reads the outer image component and the spectrum's Info, so both must
			// already be built.
			add(spectrum.vertAxis = new JCAxis(caller.mJCSpectrumImage,
					caller.mSpectrum.getInfo(), 1, size));
			// Value 0, extent size and range 0..size make the thumb fill the whole track, so the
			// full image height is visible at start.
			spectrum.vertSB = new JScrollBar(JScrollBar.VERTICAL, 0, size, 0,
					size);
			spectrum.vertSB.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

			mJCColorHandles = new JCColorHandles(this, listener, size);

			add(spectrum.vertSB);
			add(mJCColorHandles);
			spectrum.vertSB.addAdjustmentListener(listener);
			spectrum.vertSB.setVisibleAmount(size);
			validate();
		}
	}

	/** Creates components for horizontal scrollbar */
	static class JCSouthside extends JComponent {
		private final JCSpectrum spectrum;

		private JCSouthHandles mJCSouthHandles;

		/** Component for horizontal axis and scrollbar */
		static class JCSouthHandles extends JComponent {
			private final JCSouthside southside;

			public JCSouthHandles(JCSouthside southside, JCSpectrum caller,
					int size) {
				this.southside = southside;
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				// Like the vertical axis, this needs mJCSpectrumImage and mSpectrum already in
				// place.
				southside.spectrum.horizAxis = new JCAxis(
						southside.spectrum.mJCSpectrumImage,
						southside.spectrum.mSpectrum.getInfo(), 0, size);
				add(southside.spectrum.horizAxis);
				southside.spectrum.horizSB = new JScrollBar(
						JScrollBar.HORIZONTAL, 0, size, 0, size);
				southside.spectrum.horizSB.setCursor(new Cursor(
						Cursor.DEFAULT_CURSOR));
				add(southside.spectrum.horizSB);
				southside.spectrum.horizSB.addAdjustmentListener(caller);
				southside.spectrum.horizSB.setVisibleAmount(size);
				validate();
			}
		}

		public JCSouthside(JCSpectrum caller, final JCSpectrum listener,
				int size) {
			spectrum = caller;
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// The constructor passes the same JCSpectrum as caller and listener, so scroll events
			// reach that component's adjustmentValueChanged.
			mJCSouthHandles = new JCSouthHandles(this, listener, size);
			add(mJCSouthHandles);
			validate();
		}
	}

	public JCSpectrum(String fileName) {
		// Asks the JVM to collect garbage between each large allocation of data, image and info.
		Runtime.getRuntime().gc();
		mSpectrum = new Spectrum(fileName);
		Runtime.getRuntime().gc();
		mJCSpectrumImage = new JCSpectrumImage(mSpectrum.getRaster(),
				Palette.getPalette(mPaletteName), this);
		Runtime.getRuntime().gc();
		mJCSpectrumInfo = new JCSpectrumInfo(mSpectrum.getInfo());
		Runtime.getRuntime().gc();
		int mapWidth = mJCSpectrumImage.getImageWidth();
		int mapHeight = mJCSpectrumImage.getImageHeight();
		// The vertical parts are sized to the image height and the horizontal parts to its width,
		// so scrollbar units are image pixels.
		mJCEastside = new JCEastside(this, this, mapHeight);
		mJCSouthside = new JCSouthside(this, this, mapWidth);
		setLayout(new BorderLayout());
		add(mJCSpectrumInfo, BorderLayout.NORTH);
		add(mJCEastside, BorderLayout.EAST);
		add(mJCSouthside, BorderLayout.SOUTH);
		add(mJCSpectrumImage, BorderLayout.CENTER);
		validate();
	}

	public void finalize() {
	}

	/** Set the palette for image. */
	public final void setPaletteName(String paletteName) {
		mPaletteName = paletteName;
		updateColor();
		repaint();
	}

	/** Zoom into ROI. */
	public final void zoom() {
		mJCSpectrumImage.zoom();
	}

	/** Zoom out from the ROI. */
	public final void unzoom() {
		mJCSpectrumImage.unzoom();
	}

	/** Unzoom all. */
	public final void unzoomAll() {
		mJCSpectrumImage.unzoomAll();
	}

	/** Apply the channel integration. */
	public final void integrate() {
		Rectangle roi = mJCSpectrumImage.getRoi();
		// Only the ROI width is used, and the rebuilt raster then replaces the displayed one.
		mSpectrum.integrate(roi.width);
		mJCSpectrumImage.setRaster(mSpectrum.getRaster());
	}

	/** Apply the channel removing of ROI. */
	public final void background() {
		Rectangle roi = mJCSpectrumImage.getRoi();
		mSpectrum.background(roi);
		mJCSpectrumImage.setRaster(mSpectrum.getRaster());
	}

	/** Rescale Colors on the data in the current view. */
	public final void rescaleColor() {
		// The extrema come only from data inside the current view. The palette uses these raw
		// values, while JSlider clamps its own positions to 0..255.
		Rectangle view = mJCSpectrumImage.getView();
		mSpectrum.computeExtrema(view);
		int fromColor = mSpectrum.getMinValue();
		int toColor = mSpectrum.getMaxValue();
		IndexColorModel cm = Palette.getPalette(mPaletteName, fromColor,
				toColor);
		minColor.setValue(fromColor);
		maxColor.setValue(toColor);
		mJCSpectrumImage.setColorModel(cm);
	}

	/** Apply the channel shifting. */
	public final void shiftChannel() {
		Rectangle roi = mJCSpectrumImage.getRoi();
		Rectangle view = mJCSpectrumImage.getView();

		// Check for -1 in y position
		if (roi.y < 0)
			return;

		// Calculate Shift
		for (int i = 0; i <= roi.height; i++)
			mSpectrum.shiftChannel(roi.y);
		mJCSpectrumImage.setRaster(mSpectrum.getRaster());
		// Restores the view saved before the raster swap; setView also syncs the scrollbars and
		// clears the ROI.
		mJCSpectrumImage.setView(view);
	}

	public final byte[] getSpectrum(int start, int end, int channel) {
		return mSpectrum.getSpectrum(start, end, channel);
	}

	/** Get the position/size of ROI. */
	public final Rectangle getRoi() {
		return mJCSpectrumImage.getRoi();
	}

	public final void updateGraph(int channel) {
	}

	/**
	 * Set the position information for image coordinate.
	 */
	public final void setPositionInfo(int x, int y) {
		mJCSpectrumInfo.setPositionInfo(x, y);
		// The image row y is used as the channel.
		updateGraph(y);
	}

	/** Set up the new View. */
	public final Rectangle updateView(Rectangle view) {
		// Calls that arrive before both scrollbars exist leave everything unchanged and return the
		// view as given.
		if (horizSB != null && vertSB != null) {
			horizSB.setValue(view.x);
			vertSB.setValue(view.y);
			horizSB.setVisibleAmount(view.width);
			vertSB.setVisibleAmount(view.height);
			// The value is set again after the extent because the scrollbar model keeps value +
			// extent within its maximum. With maximum 100 and old extent 100, setValue(50) first
			// clamps to 0, and only after the extent becomes 20 does 50 hold.
			horizSB.setValue(view.x);
			vertSB.setValue(view.y);
			// One page click moves by exactly one view width or height.
			horizSB.setBlockIncrement(view.width);
			vertSB.setBlockIncrement(view.height);
			vertAxis.setRange(view.y, view.y + view.height);
			horizAxis.setRange(view.x, view.x + view.width);
			updateGraph(view.y);
			repaint();
		}

		return view;
	}

	/** Apply the current palette and color interval to the image. */
	public final void updateColor() {
		IndexColorModel cm = Palette.getPalette(mPaletteName, minColor
				.getValue(), maxColor.getValue());
		mJCSpectrumImage.setColorModel(cm);
	}

	/** Get the minimum value of color interval. */
	public final int getMinColorValue() {
		return minColor.getValue();
	}

	/** Get the maximum value of color interval. */
	public final int getMaxColorValue() {
		return maxColor.getValue();
	}

	/** Set the color interval. */
	public final void setColorValues(int min, int max) {
		// Each setValue fires stateChanged only if the value changes, so updateColor also runs
		// here to cover unchanged values.
		minColor.setValue(min);
		maxColor.setValue(max);
		updateColor();
	}

	/** Handles events from the Image Scrolling. */
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		// setView on the image calls back into updateView, which resets these same scrollbars to
		// the view's values.
		Rectangle view = new Rectangle(horizSB.getValue(), vertSB.getValue(),
				horizSB.getVisibleAmount(), vertSB.getVisibleAmount());
		mJCSpectrumImage.setView(view);
	}

	public final void stateChanged(ChangeEvent e) {
		updateColor();
	}

}
