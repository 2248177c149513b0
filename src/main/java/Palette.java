import java.awt.Color;
import java.awt.image.IndexColorModel;

/**
 * The colour palettes of the Color menu, as 8-bit, 256-entry colour models.
 */
public class Palette {

	private static final String[] NAMES = { "Grey", "Heat", "Rainbow" };

	/** The palette names in menu order. */
	public static String[] getNames() {
		return NAMES.clone();
	}

	/** The named palette over the full 0..255 range; an unknown name gives the first. */
	public static IndexColorModel getPalette(String name) {
		return getPalette(name, 0, 255);
	}

	/**
	 * The named palette stretched over from..to: values at or below from take the first colour, at
	 * or above to the last. With from >= to the step lies at from.
	 */
	public static IndexColorModel getPalette(String name, int from, int to) {
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		for (int i = 0; i < 256; i++) {
			int level = i <= from ? 0 : i >= to ? 255 : 255 * (i - from) / (to - from);
			int rgb = colour(name, level);
			r[i] = (byte) (rgb >> 16);
			g[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
		}
		return new IndexColorModel(8, 256, r, g, b);
	}

	/** RGB of level 0..255 in the named palette. */
	private static int colour(String name, int level) {
		if (NAMES[1].equals(name))
			return new Color(Math.min(255, 3 * level),
					Math.max(0, Math.min(255, 3 * level - 255)),
					Math.max(0, 3 * level - 510)).getRGB();
		if (NAMES[2].equals(name))
			return Color.HSBtoRGB((255 - level) * 2f / 3f / 255f, 1f, 1f);
		return new Color(level, level, level).getRGB();
	}
}
