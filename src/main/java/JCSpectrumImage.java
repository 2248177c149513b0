import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;

/**
 * Shows the view part of an indexed image scaled to the component. mView is in image coordinates;
 * mRoi and im are in component pixels.
 */
public class JCSpectrumImage extends JComponent {

	private BufferedImage mImage;

	/**
	 * Drawable size in pixels, set by paintComponent and removeRoi. While it is zero, the
	 * conversions return 0.
	 */
	private Rectangle im = new Rectangle();

	private Rectangle mView = new Rectangle();

	/**
	 * x or y of -1 means no ROI. While dragging, width and height may be negative until cleanRoi
	 * normalises them.
	 */
	Rectangle mRoi = new Rectangle();

	JCSpectrum parent;

	public JCSpectrumImage(WritableRaster raster, IndexColorModel cm, JCSpectrum parent) {
		this.parent = parent;
		createImage(raster, cm);
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent event) {
				// Dragging left or up gives a negative size.
				mRoi.width = event.getX() - mRoi.x;
				mRoi.height = event.getY() - mRoi.y;
				JCSpectrumImage.this.repaint();
			}

			public void mouseMoved(MouseEvent event) {
				// The info line shows time, frequency and flux at the image coordinate under the cursor.
				parent.setPositionInfo(pixToImageX(event.getX()), pixToImageY(event.getY()));
			}
		});
		addMouseListener(new RoiMouseAdapter(this));
		validate();
	}

	public void finalize() {
	}

	/** Set the colormodel to use by this image. */
	public final void setColorModel(IndexColorModel cm) {
		// The new image keeps the existing raster, so only the colours change and the pixel data
		// stays.
		mImage = new BufferedImage(cm, mImage.getRaster(), false, null);
		repaint();
	}

	/** Attach a Raster to the BufferedImage. */
	public final void attachRaster(WritableRaster raster) {
		// setData copies samples into the image's own raster, so later changes to the argument
		// need another attach.
		mImage.setData(raster);
	}

	/** Attach a new Raster to the BufferedImage. */
	public final void setRaster(WritableRaster raster) {
		attachRaster(raster);
		repaint();
	}

	/** Create the image with a new color palette. */
	public final void createImage(WritableRaster raster, IndexColorModel cm) {
		mImage = new BufferedImage(raster.getWidth(), raster.getHeight(),
				BufferedImage.TYPE_BYTE_INDEXED, cm);
		attachRaster(raster);
	}

	/** Convert a pixel position to an image coordinate . */
	public final int pixToImageX(int pixpos) {

		// Conversion factor from pixels to image coordinates
		if (im.width <= 0)
			return 0;
		// Image units per pixel; e.g. view width 1000 over 500 pixels gives 2, so pixel 10 maps to
		// view.x + 20, clamped to the image.
		float fact = (float) mView.width / im.width;
		int imagepos = (int) Math.round(Math.floor(fact * pixpos) + mView.x);
		int maxpos = mImage.getWidth() - 1;

		if (imagepos > maxpos)
			imagepos = maxpos;
		if (imagepos < 0)
			imagepos = 0;

		return imagepos;
	}

	/** Convert a pixel position to an image coordinate . */
	public final int pixToImageY(int pixpos) {
		// Conversion factor from pixels to image coordinates
		if (im.height <= 0)
			return 0;

		float fact = (float) mView.height / im.height;
		int imagepos = (int) Math.round(Math.floor(fact * pixpos) + mView.y);
		int maxpos = mImage.getHeight() - 1;

		if (imagepos > maxpos)
			imagepos = maxpos;
		if (imagepos < 0)
			imagepos = 0;

		return imagepos;
	}

	/**
	 * Convert a image coordinate position to an pixel coordinate.
	 */
	public final float imageXToPix(int imagepos) {
		if (im.width <= 0)
			return 0;
		float fact = (float) mView.width / im.width;
		// The +0.5 places the point at the centre of the image cell; e.g. view.x 100 with factor 2
		// puts image 150 at pixel 25.25.
		return (imagepos - mView.x + 0.5f) / fact;
	}

	/**
	 * Convert a image coordinate position to an pixel coordinate.
	 */
	public final float imageYToPix(int imagepos) {
		if (im.height <= 0)
			return 0;
		float fact = (float) mView.height / im.height;
		return (imagepos - mView.y + 0.5f) / fact;
	}

	/** Return the image width. */
	public final int getImageWidth() {
		return mImage.getWidth();
	}

	/** Return the image height. */
	public final int getImageHeight() {
		return mImage.getHeight();
	}

	/** Update the view. */
	public final void updateView() {
		mView = parent.updateView(mView);
	}

	/** Return the view. */
	public final Rectangle getView() {
		return mView;
	}

	/** Return the width of graphics. */
	public final int getGraphicsWidth() {
		Insets insets = getInsets();
		return getSize().width - insets.left - insets.right;
	}

	/** Return the height of graphics. */
	public final int getGraphicsHeight() {
		Insets insets = getInsets();
		return getSize().height - insets.top - insets.bottom;
	}

	/** Get rid of the Region of Interest. */
	public final void removeRoi() {
		mRoi.height = mRoi.width = mRoi.y = mRoi.x = -1;
		// Refreshing im here keeps conversions correct before the next paint.
		im.width = getGraphicsWidth();
		im.height = getGraphicsHeight();
	}

	/** Return a clean Region of Interest. */
	public final Rectangle cleanRoi() {
		Rectangle roi = new Rectangle();

		// Normalises a backwards drag; e.g. x 50, width -20 becomes x 30, width 20.
		roi.x = mRoi.width > 0 ? mRoi.x : mRoi.x + mRoi.width;
		roi.y = mRoi.height > 0 ? mRoi.y : mRoi.y + mRoi.height;

		roi.width = mRoi.width > 0 ? mRoi.width : (-mRoi.width);
		roi.height = mRoi.height > 0 ? mRoi.height : (-mRoi.height);
		return roi;
	}

	/** Return the Region of Interest. */
	public final Rectangle getRoi() {
		if (mRoi.x >= 0 || mRoi.y >= 0) {
			int x = pixToImageX(mRoi.x);
			int y = pixToImageY(mRoi.y);
			int width = pixToImageX(mRoi.x + mRoi.width) - x;
			int height = pixToImageY(mRoi.y + mRoi.height) - y;
			// A ROI is at least one image unit in each direction.
			width = (width < 1) ? 1 : width;
			height = (height < 1) ? 1 : height;

			return new Rectangle(x, y, width, height);
		} else {
			return new Rectangle(0, 0, mImage.getWidth() - 1, mImage
					.getHeight() - 1);
		}
	}

	/** Set image view the same as Region of Interest. */
	public final void setRoitoView() {
		if (mImage == null || im == null)
			return;

		if (mRoi.x >= 0 && mRoi.y >= 0) {
			// Conversion factors
			float fx = (float) im.width / mRoi.width;
			// The current view is mapped into the ROI rectangle, so the new view is larger by
			// roughly drawable size divided by ROI size.
			float fy = (float) im.height / mRoi.height;
			// View origin in image coordinates
			int x = pixToImageX((int) (-mRoi.x * fx));
			int y = pixToImageY((int) (-mRoi.y * fy));
			// View width/height in image coordinates
			int w = pixToImageX((int) (im.width * fx)) - mView.x;
			int h = pixToImageY((int) (im.height * fy)) - mView.y;

			// Keep the view inside the image and at least 1 by 1.
			if (x < 0)
				x = 0;
			if (y < 0)
				y = 0;
			if (x + w > mImage.getWidth())
				w = mImage.getWidth() - x;
			if (y + h > mImage.getHeight())
				h = mImage.getHeight() - y;

			w = w < 1 ? 1 : w;
			h = h < 1 ? 1 : h;

			mView = new Rectangle(x, y, w, h);
		} else {
			// No Region of Interest set
			unzoomAll();
		}
	}

	/** Set the view to the Region of Interest. */
	public final void setViewtoRoi() {
		if (mImage == null || im == null)
			return;

		mView = getRoi();
	}

	/** Zoom into the Region of Interest. */
	public final void zoom() {
		// The view must be taken from the ROI before removeRoi clears it.
		setViewtoRoi();
		removeRoi();
		updateView();
		repaint();
	}

	/** Set the view. */
	public final void setView(Rectangle r) {
		mView = r;
		updateView();
		removeRoi();
		repaint();
	}

	/** Zoom out from the Region of Interest. */
	public final void unzoom() {
		setRoitoView();
		removeRoi();
		updateView();
		repaint();
	}

	/** Unzoom all. */
	public final void unzoomAll() {
		mView.y = mView.x = 0;
		// Wider images show only their first 32000 columns.
		mView.width = mImage.getWidth() < 32000 ? mImage.getWidth() : 32000;
		mView.height = mImage.getHeight();
		removeRoi();
		updateView();
		repaint();
	}

	/** Paint the visible part of the image and the Region of Interest. */
	public final void paintComponent(Graphics screen) {
		Graphics2D g = (Graphics2D) screen;
		Insets insets = getInsets();
		Dimension size = getSize();

		if (mImage != null) {
			im.width = size.width - insets.left - insets.right;
			im.height = size.height - insets.top - insets.bottom;
			// mView must lie inside the image with width and height of at least 1, or getSubimage
			// throws.
			float subx = (float) (im.width) / mView.width;
			float suby = (float) (im.height) / mView.height;
			BufferedImage subimg = mImage.getSubimage(mView.x, mView.y,
					mView.width, mView.height);
			g.drawImage(subimg, new AffineTransform(subx, 0, 0, suby, 0, 0),
					null);
		}

		// The ROI is drawn in pixels, normalised so that backward drags still show.
		if (mRoi.x != -1 || mRoi.y != -1) {
			Rectangle r = cleanRoi();
			g.setColor(Color.white);
			g.drawRect(r.x, r.y, r.width, r.height);
		}
	}
	    
	
}
