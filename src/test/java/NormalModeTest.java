/*
 * Drives the Swing applet the way a user would, by typing into its fields and clicking its buttons
 * on the event thread, then checks the fields, the computed modes and the canvas pixels that
 * result. Before any test, the pdb.url property points entry reads at files under stubs/pdb/. Most
 * tests build the applet with window() and load 1UBQ through computed(). pixels() renders the
 * canvas into a 300 by 300 offscreen image so that frames can be compared. The last tests call Eig
 * and NMode directly.
 */
import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the window and its parts, run through NormalModeApp as NormalModeWin joins it. */
public class NormalModeTest {

 /**
  * This must run before any window is built, because getPDBInputStream reads pdb.url each time it
  * opens an entry for the window version.
  */
 @BeforeClass public static void stubServer () { System.setProperty("pdb.url", "file:stubs/pdb/"); }

 /** The applet as NormalModeWin sets it up, with the canvas given a size to paint into. */
 static NormalModeApp window () {
  NormalModeApp app = new NormalModeApp();
  // Set before init, since getPDBInputStream chooses between pdb.url and getCodeBase by this flag.
  app.isWin = true;
  app.init();
  // With no frame to lay it out, the canvas would be zero wide and high, and paint's scale of 0.45
  // times min(w, h) over radius would put every ball on one pixel.
  app.canvas.setSize(300, 300);
  return app;
 }

 static NormalModeApp computed () throws Exception {
  NormalModeApp app = window();
  enter(app.tPDBID, "1UBQ");
  return app;
 }

 /** Types text into a field and presses Enter, on the event thread. */
 static void enter (JTextField field, String text) throws Exception {
  // invokeAndWait blocks until the listener has run, so the asserts that follow see its effects.
  SwingUtilities.invokeAndWait(() -> { field.setText(text); field.postActionEvent(); });
 }

 static void click (AbstractButton button) throws Exception {
  SwingUtilities.invokeAndWait(button::doClick);
 }

 /** The pixels the canvas paints now. */
 static int[] pixels (XYZCanvasProtein canvas) throws Exception {
  BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
  // The int buffer returned is the image's live pixel array, so callers clone it before painting
  // again.
  SwingUtilities.invokeAndWait(() -> canvas.paint(img.getGraphics()));
  return ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
 }

 @Test public void windowStartsWithoutTheMissingDefaultEntry () {
  NormalModeWin.main(new String[0]);
  // get() throws if no visible frame has this title.
  Frame gui = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("NormalMode") && f.isVisible()).findFirst().get();
  try {
   NormalModeApp app = (NormalModeApp) gui.getComponent(0);
   BorderLayout layout = (BorderLayout) app.getContentPane().getLayout();
   assertSame(app.canvas, layout.getLayoutComponent(BorderLayout.CENTER));
   assertSame(app.cpnl, layout.getLayoutComponent(BorderLayout.EAST));
   assertNull(app.nmode);          // stubs/pdb/ holds no 1MBN
   assertNull(app.canvas.r);
  }
  finally { gui.dispose(); }
 }

 @Test public void computeLoadsEntryAndAllModes () throws Exception {
  NormalModeApp app = computed();
  assertEquals("76", app.tNumRes.getText().trim());
  assertSame(app.nmode.r, app.canvas.r);
  double[] val = app.nmode.val;
  assertEquals(228, val.length);
  // The 228 values are 3 times 76 coordinates, and the loop checks that they come back in
  // ascending order.
  for (int i = 1; i < val.length; i++) assertTrue(val[i-1] <= val[i]);
  // The six rigid-body motions stretch no spring.
  assertEquals(0, val[5], 1e-8);
  // Index 6 is the first mode that stretches a spring.
  assertTrue(val[6] > 0.1);
  assertTrue(app.bPlay.isEnabled());

  NMode before = app.nmode;
  // An entry that cannot be read leaves the previous model and residue count in place.
  enter(app.tPDBID, "9ZZZ");
  assertSame(before, app.nmode);
  assertEquals("76", app.tNumRes.getText().trim());
 }

 @Test public void springFieldsRecomputeTheSameStructure () throws Exception {
  NormalModeApp app = computed();
  NMode before = app.nmode;
  double[] val = before.val;
  // -2 is raised to 0, and the change recomputes in place: the same NMode gets a new eigenvalue
  // array.
  enter(app.tNearBy, "-2");
  assertEquals(0, app.nearBy);
  assertSame(before, app.nmode);
  assertNotSame(val, app.nmode.val);
  // Below 2 A becomes 2 A: no pair is that close, so the spring matrix and all modes are zero.
  enter(app.tRCutoff, "1");
  assertEquals(2.0, app.rCutoff, 0);
  for (double v : app.nmode.val) assertEquals(0, v, 0);
  // Even with every mode zero, one paint of mode 7 leaves step at 1.
  enter(app.tModeID, "7");
  BufferedImage g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
  SwingUtilities.invokeAndWait(() -> app.paint(g.getGraphics()));
  assertEquals(1, app.step);
 }

 @Test public void modeAnimatesAndPlayStops () throws Exception {
  NormalModeApp app = window();
  enter(app.tModeID, "7");
  assertNull(app.timer);          // no modes yet
  enter(app.tPDBID, "1UBQ");
  // Mode numbers are held to the range 1 through 3N, so 0 becomes 1 and 999 becomes 228.
  enter(app.tModeID, "0");
  assertEquals(1, app.modeID);
  enter(app.tModeID, "999");
  assertEquals(228, app.modeID);
  enter(app.tModeID, "7");
  // Modes are numbered from 1, so mode 7 shows val[6].
  assertEquals(app.df.format(app.nmode.val[6]), app.tEigVal.getText().trim());
  assertTrue(app.timer.isRunning());

  BufferedImage g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
  SwingUtilities.invokeAndWait(() -> app.paint(g.getGraphics()));
  int[] still = pixels(app.canvas).clone();
  // After twenty-five more frames, the animated chain must no longer match its first pixels.
  SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < 25; i++) app.paint(g.getGraphics()); });
  assertFalse(Arrays.equals(still, pixels(app.canvas)));

  // Play toggles: stopping drops the timer and relabels the button Play.
  click(app.bPlay);
  assertNull(app.timer);
  assertEquals("Play", app.bPlay.getText());
  click(app.bPlay);
  assertEquals("Stop", app.bPlay.getText());
  assertTrue(app.timer.isRunning());
  click(app.bPlay);
  assertNull(app.timer);
  // A smaller entry brings a higher chosen mode down to its 3N.
  enter(app.tModeID, "228");
  enter(app.tPDBID, "2JO4");
  // 2JO4 has 20 residues, so 3N is 60.
  assertEquals(60, app.modeID);
  click(app.bPlay);
  assertTrue(app.timer.isRunning());
 }

 @Test public void drawingFieldsRedraw () throws Exception {
  NormalModeApp app = computed();
  int[] before = pixels(app.canvas).clone();
  enter(app.tBallSize, "2");
  // A ball radius of 2 Angstrom instead of 0.5 changes the picture right away.
  assertFalse(Arrays.equals(before, pixels(app.canvas)));
  enter(app.tBallSize, "-1");
  enter(app.tStickWidth, "-1");
  // Negative sizes are raised to 0.
  assertEquals(0, app.canvas.model.ballSize, 0);
  assertEquals(0, app.canvas.model.stickWidth, 0);
 }

 @Test public void eigGivesOrderedUnitEigenvectors () {
  // The zero block gives the eigenvalues 0 and 0, and the block of 2 and 1 gives 1 and 3.
  double[][] m = {{0,0,0,0},{0,0,0,0},{0,0,2,1},{0,0,1,2}};
  Eig eig = new Eig(m, 4);
  assertArrayEquals(new double[] {0, 0, 1, 3}, eig.val, 1e-12);
  for (int k = 0; k < 4; k++) {
   double norm = 0;
   for (int i = 0; i < 4; i++) {
    double mv = 0;
    for (int j = 0; j < 4; j++) mv += m[i][j]*eig.vec[j][k];
    assertEquals(eig.val[k]*eig.vec[i][k], mv, 1e-12);
    norm += eig.vec[i][k]*eig.vec[i][k];
   }
   assertEquals(1, norm, 1e-12);
  }
  eig.sort(false);
  assertArrayEquals(new double[] {3, 1, 0, 0}, eig.val, 1e-12);
  // After the descending sort, column 0 belongs to 3, whose vector is (0, 0, 1, 1) over the square
  // root of 2, so its last two entries agree.
  assertEquals(eig.vec[2][0], eig.vec[3][0], 1e-12);

  PrintStream out = System.out;
  ByteArrayOutputStream printed = new ByteArrayOutputStream();
  System.setOut(new PrintStream(printed));
  try { Eig.main(); } finally { System.setOut(out); }
  assertEquals(12, printed.toString().split("\n").length);
 }

 @Test public void nmodeReadsCAlphaColumnsOfTheFirstChain () throws Exception {
  // The coordinates touch, as in -127.000-126.000, so they must be read by column and not split on
  // spaces; TER ends chain A, and chain B's CA is not read.
  String pdb = "ATOM      1  N   MET A   1    -127.000-126.000   1.000  1.00 10.38           N\n"
             + "ATOM      2  CA  MET A   1    -126.266-125.413   2.842  1.00 10.38           C\n"
             + "TER       3      MET A   1\n"
             + "ATOM      4  CA  MET B   1       1.000   1.000   1.000  1.00 10.38           C\n";
  NMode nmode = new NMode(new ByteArrayInputStream(pdb.getBytes()));
  assertEquals(1, nmode.n);
  assertEquals("MET", nmode.res[0]);
  assertArrayEquals(new double[] {-126.266, -125.413, 2.842}, nmode.r[0], 0);
 }

 @Test public void appletReadsBelowItsCodeBase () throws Exception {
  URL codeBase = new File("stubs/pdb/").toURI().toURL();
  NormalModeApp app = new NormalModeApp();
  // The proxy returns the stubs directory for getCodeBase and null for every other AppletStub
  // call.
  app.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
   (proxy, method, args) -> method.getName().equals("getCodeBase") ? codeBase : null));
  // The ID is set before init so that init loads 2JO4 instead of its default entry.
  app.tPDBID.setText("2JO4");
  app.init();
  assertEquals(20, app.nmode.n);  // model 1, chain A
 }
}
