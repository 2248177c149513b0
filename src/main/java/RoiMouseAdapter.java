/*
 * Records the ROI in component pixels: a press sets the corner with zero size, and a release sets
 * the size and normalises the rectangle through cleanRoi to a positive width and height.
 */
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RoiMouseAdapter extends MouseAdapter {
        private final JCSpectrumImage image;

		RoiMouseAdapter(JCSpectrumImage caller) {
                image = caller;
        }
        
		public void mousePressed(MouseEvent e) {
                image.mRoi.y = e.getY();
                image.mRoi.x = e.getX();
                image.mRoi.height = image.mRoi.width = 0;
                image.repaint();
        }
        
		public void mouseReleased(MouseEvent e) {
                // -1 is the marker removeRoi writes when no ROI is set.
                if (image.mRoi.x == -1 || image.mRoi.y == -1)
                        return;
                int x2 = e.getX();
                int y2 = e.getY();
                image.mRoi.width = x2 - image.mRoi.x;
                image.mRoi.height = y2 - image.mRoi.y;
                image.mRoi = image.cleanRoi();
        }
}
