/*
 * Checks how Palette stretches a palette between two bounds, including crossed and equal bounds,
 * and its fallback for an unknown name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.IndexColorModel;

import org.junit.Test;

public class PaletteTest {

	@Test
	public void stretchClampsOutsideRange() {
		IndexColorModel cm = Palette.getPalette("Grey", 100, 200);
		assertEquals(0, cm.getGreen(50));
		assertEquals(0, cm.getGreen(100));
		// 255 * (150 - 100) / (200 - 100) = 127.5 truncates to 127.
		assertEquals(127, cm.getGreen(150));
		assertEquals(255, cm.getGreen(200));
		assertEquals(255, cm.getGreen(250));
	}

	@Test
	public void crossedOrEqualBoundsGiveStep() {
		IndexColorModel crossed = Palette.getPalette("Heat", 200, 100);
		IndexColorModel full = Palette.getPalette("Heat");
		// With from 200 above to 100, index 150 meets i <= from first and gets level 0, while 250
		// passes it and meets i >= to for 255; equal bounds 80 and 80 split the same way between
		// 80 and 81.
		assertEquals(full.getRGB(0), crossed.getRGB(150));
		assertEquals(full.getRGB(255), crossed.getRGB(250));
		IndexColorModel flat = Palette.getPalette("Heat", 80, 80);
		assertEquals(full.getRGB(0), flat.getRGB(80));
		assertEquals(full.getRGB(255), flat.getRGB(81));
	}

	@Test
	public void unknownNameGivesFirstPalette() {
		String[] names = Palette.getNames();
		// An empty name matches no palette name, so colour falls through to grey.
		assertEquals(Palette.getPalette(names[0]).getRGB(77), Palette.getPalette("").getRGB(77));
		assertNotEquals(Palette.getPalette(names[0]).getRGB(77), Palette.getPalette(names[2]).getRGB(77));
	}
}
