/*
 * Draws a polyline through paired x and y values, scaled so each coordinate's min-to-max range
 * fills the component, with y flipped so larger values sit higher. Data comes from the array
 * constructor or from setData, which uses the index as x. setExtrema caches the ranges that
 * paintComponent relies on.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

/**
 * A JComponent to draw a curve plot.
 */
public class JCGraph extends JComponent {

    float val_x[] = null;
    float val_y[] = null;
    float min_x, max_x, min_y, max_y;

    public JCGraph(int w, int h) {
        setPreferredSize(new Dimension(w, h));
    }

    public JCGraph(float val_x[], float val_y[]) {
        this.val_x = val_x;
        this.val_y = val_y;
        setExtrema();
    }

    public void setExtrema() {
        min_x = min(val_x);
        max_x = max(val_x);
        min_y = min(val_y);
        max_y = max(val_y);
    }

    /**
     * Byte values are signed, so y spans -128 to 127 and x runs 0 to length - 1.
     */
    public void setData(byte[] tempData) {
        val_x = new float[tempData.length];
        val_y = new float[tempData.length];
        for (int i = 0; i < tempData.length; i++) {
            val_y[i] = tempData[i];
            val_x[i] = i;
        }
        setExtrema();
        repaint();
    }

    /**
     * Starts from 1e20 as a sentinel, so an empty array returns 1e20; max likewise returns -1e20.
     */
    final float min(float[] d) {
        float vmin = 1e20f;
        for (int i = 0; i < d.length; i++) {
            if (d[i] < vmin) {
                vmin = d[i];
            }
        }
        return vmin;
    }

    final float max(float[] d) {
        float vmax = -1e20f;
        for (int i = 0; i < d.length; i++) {
            if (d[i] > vmax) {
                vmax = d[i];
            }
        }
        return vmax;
    }

    public final void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Dimension d = getSize();

        if (val_x == null || val_y == null) {
            return;
        }

        // The minimum maps to 0 and the maximum to the full width or height. For example, x from 0
        // to 9 in a 100-pixel-wide component gives a scale of about 11.1, which puts x = 9 at
        // pixel 100.
        float xscale = (d.width) / ((max_x - min_x));
        float yscale = (d.height) / ((max_y - min_y));

        GeneralPath path = new GeneralPath();
        path.moveTo(xscale * (val_x[0] - min_x), d.height - yscale * ((val_y[0] - min_y)));
        for (int i = 1; i < val_x.length; i++) {
            path.lineTo(xscale * (val_x[i] - min_x), d.height - yscale * ((val_y[i] - min_y)));
        }

        g2d.draw(path);
    }

}
