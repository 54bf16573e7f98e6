import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 The component that shows the chain. It keeps the positions it is handed and has its model draw
 them, centred on the chain and scaled so that the chain fills the component.
*/
class XYZCanvasProtein extends JPanel {
 XYZModelProtein model = new XYZModelProtein();
 double  r[][];
 int     n;
 String  res[];
 double  center[], radius;  /* view centre and radius in Angstrom */

 private static final long serialVersionUID = 1L;

 XYZCanvasProtein () { setBackground( Color.white ); }

 /**
  * Keeps n positions and residue names and repaints. With rescale, or the first time, the view is
  * fitted to them; otherwise it stays, so that an animated mode moves in a fixed frame.
  */
 void refresh ( double r[][], int n, String res[], boolean rescale ) {
  boolean first = this.r == null;
  this.r = r; this.n = n; this.res = res;
  if (rescale || first) {
   center = new double [3];
   for (int i = 0; i < n; i++) for (int j = 0; j < 3; j++) center[j] += r[i][j]/n;
   // At least 1 Angstrom, so that a single residue gives a finite scale.
   radius = 1;
   for (int i = 0; i < n; i++)
    radius = Math.max(radius, Math.hypot(r[i][0] - center[0], r[i][1] - center[1]));
  }
  repaint();
 }

 public void paintComponent ( Graphics g ) {
  super.paintComponent( g );
  if (r == null) return;
  Graphics2D g2 = (Graphics2D) g;
  g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  int w = getWidth(), h = getHeight();
  model.paint(g2, r, n, res, center, 0.45*Math.min(w, h)/radius, w/2, h/2);
 }
}
