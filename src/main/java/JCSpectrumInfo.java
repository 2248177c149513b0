/*
 * Paints a two-line text header for the spectrum. The first line shows the observation content,
 * start and end time, and date from Info. The second shows the time, frequency, unit, image
 * coordinates and integer flux at the position last given to setPositionInfo, which stores it and
 * repaints.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.RectangularShape;

import javax.swing.JComponent;

public class JCSpectrumInfo extends JComponent {

	int curX, curY, mouseX, mouseY;

	Info mInfo;

	Font mFont;

	float mFontSize;

	String mFontName;

	public JCSpectrumInfo(Info info) {
		mInfo = info;
		mouseX = 0;
		mouseY = 0;
		setPreferredSize(new Dimension(20, 50));
		mFontSize = 14.0f;
		mFontName = "Lucida Sans Bold";
		mFont = new Font(mFontName, Font.PLAIN, (int) mFontSize).deriveFont(mFontSize);
	}

	public final void setPositionInfo(int x, int y) {
		mouseX = x;
		mouseY = y;
		repaint();
	}

	public final void paintComponent(Graphics gr) {
		// Anti-Aliasing
		Graphics2D g = (Graphics2D) gr;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Layout
		g.setFont(mFont);

		// First Line
		curX = 0;
		curY = 0;

		String text = mInfo.content + " " + mInfo.timeObs + " - "
				+ mInfo.timeEnd + "(" + mInfo.date + ")";

		nextLine(text, gr);

		// Second Line
		text = mInfo.getTimeString(mInfo.getTime(mouseX)) + " at "
				+ mInfo.getFreq(mouseY) + " " + mInfo.axisUnit2 + " ("
				+ mouseX + "/" + mouseY + ")  " + "Flux="
				+ (int) mInfo.getFlux(mouseX, mouseY);

		nextLine(text, gr);
	}

	public final void nextLine(String current, Graphics gr) {
		Graphics2D g2 = (Graphics2D) gr;
		FontRenderContext frc = g2.getFontRenderContext();

		RectangularShape rect = g2.getFont().getStringBounds(current, frc);
		// drawString places text by its baseline, so curY grows by each string's bounds height
		// before drawing, which stacks the lines down from the top edge.
		curY += rect.getHeight();
		curX = 10;
		gr.drawString(current, curX, curY);
	}
}
