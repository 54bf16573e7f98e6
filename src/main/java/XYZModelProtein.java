import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 Ball-and-stick model of a C-alpha chain, and the opener of a PDB entry by its ID.
*/
class XYZModelProtein {
 float ballSize = 0.5f;    /* ball radius in Angstrom */
 float stickWidth = 4.0f;  /* stick width in pixels */

 /**
  * Opens the entry pdbid.pdb. The window version reads it below the pdb.url setting, an applet
  * below its code base, since an applet may read only from its own server.
  */
 static InputStream getPDBInputStream (String pdbid, NormalModeApp app) throws Exception {
  URL base = app.isWin ? new URL(System.getProperty("pdb.url", "https://files.rcsb.org/download/"))
                       : app.getCodeBase();
  return new URL(base, pdbid + ".pdb").openStream();
 }

 /**
  * Draws the n residues of r[]: x and y are taken relative to c[], scaled by scale pixels per
  * Angstrom and placed around the pixel (x0, y0), y pointing up. Sticks join successive residues;
  * balls follow from far to near (ascending z), so near ones cover far ones.
  */
 void paint (Graphics2D g, double r[][], int n, String res[], double c[], double scale, int x0, int y0) {
  int x[] = new int [n], y[] = new int [n];
  Integer order[] = new Integer [n];
  for (int i = 0; i < n; i++) {
   x[i] = x0 + (int) Math.round((r[i][0] - c[0])*scale);
   y[i] = y0 - (int) Math.round((r[i][1] - c[1])*scale);
   order[i] = i;
  }
  g.setColor(Color.darkGray);
  g.setStroke(new BasicStroke(stickWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
  for (int i = 0; i < n-1; i++) g.drawLine(x[i], y[i], x[i+1], y[i+1]);

  Arrays.sort(order, (a, b) -> Double.compare(r[a][2], r[b][2]));
  int d = (int) Math.round(2*ballSize*scale);
  g.setStroke(new BasicStroke(1));
  for (int k = 0; k < n; k++) {
   int i = order[k];
   g.setColor(color(res[i]));
   g.fillOval(x[i] - d/2, y[i] - d/2, d, d);
   g.setColor(Color.black);
   g.drawOval(x[i] - d/2, y[i] - d/2, d, d);
  }
 }

 /** Acidic residues red, basic ones blue, all others grey. */
 private static Color color (String res) {
  switch (res) {
   case "ASP": case "GLU": return Color.red;
   case "LYS": case "ARG": case "HIS": return Color.blue;
   default: return Color.lightGray;
  }
 }
}
