/*
 * Prints a red 100 by 50 panel through ComponentPrintable onto a 300 by 300 image and checks, by
 * sampled pixels, where and how large it lands.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JPanel;

import org.junit.Test;

public class ComponentPrintableTest {

	@Test
	public void firstPageFitsComponentKeepingAspect() throws Exception {
		JPanel panel = new JPanel();
		panel.setBackground(Color.RED);
		panel.setSize(100, 50);
		Paper paper = new Paper();
		paper.setSize(300, 300);
		paper.setImageableArea(10, 10, 200, 200);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		BufferedImage page = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		ComponentPrintable printable = new ComponentPrintable(panel);
		assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, 0));
		// The scale is min(200/100, 200/50) = 2, so the panel fills 200 by 100 pixels from the
		// imageable origin (10, 10) to (210, 110); (205, 115) below it and (5, 5) in the margin
		// keep the image's initial black.
		assertEquals(Color.RED.getRGB(), page.getRGB(205, 105));
		assertEquals(Color.BLACK.getRGB(), page.getRGB(205, 115));
		assertEquals(Color.BLACK.getRGB(), page.getRGB(5, 5));
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, format, 1));
	}
}
