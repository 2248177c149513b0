/*
 * Draws tick marks and labels along one edge of a JCSpectrumImage. The horizontal orientation
 * labels times as HH:MM:SS.mmm; the vertical one labels rounded frequencies. Each axis index in
 * [low, high) is mapped to a pixel through the image's imageXToPix or imageYToPix, and a label is
 * skipped when it falls closer than a minimum spacing to the last one drawn. The constructor reads
 * the Info axis lengths, so createAxes or readAxes must have run before it.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

/**
 * A JComponent to draw labels for the axes of an image.
 */

public class JCAxis extends JComponent {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    JCSpectrumImage mJCSpectrumImage;
    Info info;
    private int orientation;
    private int low;
    private int high;

    private Font mFont;
    private float mFontSize;
    private String mFontName;

    /**
     * Sizes the component from the font: a vertical axis is seven '0' widths wide, a horizontal
     * one three font ascents tall. The other dimension is the given size.
     */
    public JCAxis(JCSpectrumImage im, Info inf, int orientation, int size) {
        this.orientation = orientation;
        this.mJCSpectrumImage = im;
        this.info = inf;
        setRange();
        mFontSize = 14;
        mFontName = "Lucida Sans Bold";
        mFont = new Font(mFontName, Font.PLAIN, (int) mFontSize)
                .deriveFont(mFontSize);
        int vertAxisWidth = 7 * this.getFontMetrics(mFont).charWidth('0');
        int horAxisHeight = 3 * this.getFontMetrics(mFont).getAscent();

        switch (this.orientation) {
            case HORIZONTAL:
                setPreferredSize(new Dimension(size, horAxisHeight));
                break;
            case VERTICAL:
                setPreferredSize(new Dimension(vertAxisWidth, size));
                break;
            default:
                setPreferredSize(new Dimension(vertAxisWidth, size));
        }
    }

    /**
     * Resets the range to every index of the axis this orientation labels; any orientation other
     * than HORIZONTAL uses the frequency axis.
     */
    public final void setRange() {
        switch (orientation) {
            case HORIZONTAL:
                high = info.axis1.length;
                break;
            case VERTICAL:
                high = info.axis2.length;
                break;
            default:
                high = info.axis2.length;
                break;
        }
        setRange(0, high);
    }

    //Set the index range of the axis values to label
    public final void setRange(int l, int h) {
        low = l;
        high = h;
        repaint();

    }

    //Draw tick marks along the axis
    public final void paintVertical(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        Dimension d = getSize();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(mFont);
        FontRenderContext frc = g2d.getFontRenderContext();

        GeneralPath path = new GeneralPath();
        float fontHeight = (float) g2d.getFont().getStringBounds("0", frc).getHeight();
        float fontWidth = (float) g2d.getFont().getStringBounds("0", frc).getWidth();
        // A label needs 1.5 font heights of clearance from the previous one. Because yLastString
        // starts at minus half that spacing, the first label needs y above half the spacing; with
        // a 16-pixel font the spacing is 24 and y must exceed 12.
        float yStringSpacing = fontHeight * 1.5f;
        float xStart = fontWidth * .5f;
        float tickWidth = fontWidth / 2.0f;
        float yCurVal;
        float yLastString = -yStringSpacing / 2.0f; //default most negative

        //draw the tick marks into the path
        for (int i = low; i < high; i++) {
            yCurVal = mJCSpectrumImage.imageYToPix(i);

            if (((yCurVal - yLastString > yStringSpacing))) { // keep labels apart from the previous one
                // The baseline is set half a font height below the tick to center the text on it.
                // A label whose baseline would fall below the component is dropped.
                if (yCurVal + fontHeight / 2.f - 1 < d.height) { // don't put label past the end
                    path.moveTo(xStart, yCurVal);
                    path.lineTo(xStart + tickWidth, yCurVal);
                    yLastString = yCurVal;
                    g2d.drawString(Integer.toString(Math.round(info.getFreq(i))), 2 * xStart + tickWidth, yCurVal + fontHeight / 2.f - 1);
                }

            }

        }
        //render the path
        g2d.draw(path);

    }

    //Draw tick marks along the axis
    public final void paintHorizontal(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(mFont);
        FontRenderContext frc = g2d.getFontRenderContext();

        GeneralPath path = new GeneralPath();
        String sampString = "00:00:00.000";
        float fontHeight = (float) g2d.getFont().getStringBounds(sampString, frc).getHeight();
        // The spacing is 1.5 times the width of a full time string, so labels of this fixed length
        // don't overlap.
        float xStringSpacing = (float) g2d.getFont().getStringBounds(sampString, frc).getWidth() * 1.5f;
        
        float yStart = fontHeight*.1f;
        float tickHeight = fontHeight / 4.0f;
        float xCurVal;
        float xLastString = -xStringSpacing / 2.0f; //default most negative

        for (int i = low; i < high; i++) {
            xCurVal = mJCSpectrumImage.imageXToPix(i);

            if (((xCurVal - xLastString > xStringSpacing))) { // keep labels apart from the previous one

                path.moveTo(xCurVal, yStart);
                path.lineTo(xCurVal, yStart + tickHeight);
                xLastString = xCurVal;
                String dstr = info.getTimeString(info.getTime(i));

                // Centers the label horizontally on its tick and places the baseline one font
                // height below the tick's end.
                g2d.drawString(dstr, xCurVal - (float) (g2d.getFont().getStringBounds(dstr, frc).getWidth() / 2.f), 2.f * yStart + tickHeight + fontHeight);
            }

        }
        //render the path
        g2d.draw(path);

    }

    /**
     * Any orientation other than HORIZONTAL is painted as a vertical axis.
     */
    public final void paintComponent(Graphics g) {
        switch (orientation) {
            case HORIZONTAL:
                paintHorizontal(g);
                break;
            case VERTICAL:
                paintVertical(g);
                break;
            default:
                paintVertical(g);
        }
    }

}
