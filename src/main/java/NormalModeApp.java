/*
 * Shows a protein structure and animates its normal modes. The control panel's fields and buttons
 * all send their events to one actionPerformed. Compute, or Enter in the structure or parameter
 * fields, reloads the structure if its id changed and computes all modes. Play or a new mode
 * number starts a Swing Timer, and each tick comes back to the handler as a repaint. paint then
 * moves every atom along the chosen eigenvector by a sinusoidal amount. The shared state is nmode,
 * modeInit, timer, step and modeID.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/*
normal mode analysis of proteins

 1. Eig:
    implementation of tridiag reduction of real symmetric matrices and QR algorithm for 
    computation of eigen values and vectors

 2. Nmode:
    generating the spring matrix of the C-alpha atoms and doing eig(spring matrix)

*/

public class NormalModeApp extends JApplet implements ActionListener {
 boolean     isWin = false;
 NMode       nmode;
 double      rCutoff = 13.0;
 int         nearBy = 3;
 double      nearFac = 1.0e4;
 boolean     modeInit = false;
 /**
  * modeID is 1-based; modeID-1 indexes val and the columns of vec.
  */
 int         modeID = 7;
 /**
  * step counts timer ticks since the current animation started and sets the phase in paint.
  */
 Timer       timer; int delay = 100, step;
 String      pdbIDLocal;

 XYZCanvasProtein   canvas;
 
 JPanel  cpnl  = new JPanel();
 JTextField  tPDBID = new JTextField( "1MBN" );
 JTextField  tRCutoff = new JTextField( "" + rCutoff );
 JTextField  tNearBy = new JTextField( "" + nearBy );
 JTextField  tNearFac = new JTextField( "" + nearFac );
 JButton bLoad = new JButton("Compute");
 JTextField  tNumRes = new JTextField( "" );
 JTextField   tModeID = new JTextField("" + modeID),  tEigVal = new JTextField("");
 JButton bPlay = new JButton("Play");
 JTextField  tBallSize = new JTextField("0.5"), tStickWidth = new JTextField("4.0");

 private static final long serialVersionUID = 1L;

 public void init() {

  tPDBID.setHorizontalAlignment( JTextField.CENTER );
  tRCutoff.setHorizontalAlignment( JTextField.CENTER );
  tNearBy.setHorizontalAlignment( JTextField.CENTER );
  tNearFac.setHorizontalAlignment( JTextField.CENTER );
  tBallSize.setHorizontalAlignment( JTextField.CENTER );
  tStickWidth.setHorizontalAlignment( JTextField.CENTER );
  tModeID.setHorizontalAlignment( JTextField.CENTER );
  tNumRes.setHorizontalAlignment( JTextField.RIGHT );
  tEigVal.setHorizontalAlignment( JTextField.RIGHT );

  Container contentPane = getContentPane();
  
  contentPane.setLayout( new BorderLayout() );
  
  canvas = new XYZCanvasProtein();
  
  contentPane.add( canvas, "Center" );
  contentPane.add( cpnl, "East" );

  cpnl.setLayout( new GridLayout( 21, 2 ) );
  cpnl.add( new JLabel( " PDB:" ) );
  tPDBID.addActionListener( this );
  cpnl.add( tPDBID );

  { JLabel l; cpnl.add( l = new JLabel(" Cutoff (\u212B): ")); l.setToolTipText("Cutoff distance within which two particles are connected by a spring"); }
  tRCutoff.addActionListener( this );
  cpnl.add( tRCutoff );
  { JLabel l; cpnl.add( l = new JLabel(" Nres. (nb.): ")); l.setToolTipText("Number of successive residues to be treated as neighbors"); }
  tNearBy.addActionListener( this );
  cpnl.add( tNearBy );
  { JLabel l; cpnl.add( l = new JLabel(" K (nb.) ")); l.setToolTipText("Spring constant for neighboring atoms"); }
  tNearFac.addActionListener( this );
  cpnl.add( tNearFac );
  
  bLoad.addActionListener(this); bLoad.setToolTipText("Compute all normal modes");
  cpnl.add(bLoad);  

 cpnl.add( new JLabel(" # of res.: ") );
  tNumRes.setEditable( false );
  cpnl.add( tNumRes );

  cpnl.add( new JLabel(" Mode:") );
  cpnl.add( tModeID );
  tModeID.addActionListener(this);

  cpnl.add( new JLabel(" Eigval.:") );
  tEigVal.setEditable( false );
  cpnl.add( tEigVal );
  
  bPlay.setEnabled( false );
  cpnl.add( bPlay);
  bPlay.addActionListener(this);

  cpnl.add( new JLabel(" Ball radius: ") );
  tBallSize.addActionListener(this);
  cpnl.add( tBallSize );
  cpnl.add( new JLabel(" Stick width: ") );
  tStickWidth.addActionListener(this);
  cpnl.add( tStickWidth );
 
  // Only the coordinates are read here, with no modes computed, so modeInit stays false and paint
  // draws the structure without motion.
  try {
      String pdbid = tPDBID.getText();
      nmode = new NMode(XYZModelProtein.getPDBInputStream (pdbid, this));
      pdbIDLocal = pdbid;
  }
  catch (Exception e) {
      System.out.printf("Cannot load %s, %s\n",tPDBID.getText(),e);
  }
 }

 public void start() {
 }

 public void update( Graphics g ) { paint ( g ); }
 /**
  * rp holds the displaced coordinates and is reallocated only when the atom count changes.
  */
 private int np = -1; private double[][] rp;
 public void paint( Graphics g ) {
  
  if (nmode != null && nmode.n > 0) {
   if (modeInit && timer != null) {
    if (np != nmode.n) {
     np = nmode.n; rp = new double [np][3];
    }
    // The base amplitude is 3 times the square root of the atom count, so 153 atoms give about
    // 37.1.
    double a = Math.sqrt(nmode.n)*3, a0 = a, freq = 1;
    // Index 6 skips the six lowest modes. The first positive eigenvalue after that becomes the
    // reference freq0, or the last eigenvalue if none is positive.
    int i = 6;
    while (i < nmode.val.length-1 && nmode.val[i] <= 0) i++; double freq0 = nmode.val[i];
    double lambda = nmode.val[modeID-1];
    // A mode above the reference gets its amplitude scaled by sqrt(freq0/lambda) and its frequency
    // by sqrt(lambda/freq0). For lambda = 4*freq0 this gives half the amplitude at twice the
    // speed.
    if (modeID-1>i) {
     a = a0*Math.sqrt(freq0/lambda); freq = Math.sqrt(lambda/freq0);
    }
    // With freq 1, one period takes 100 steps, which is 10 seconds at the 100 ms timer delay.
    double disp = a*Math.sin(step*2*Math.PI*freq/100);
    for (i = 0; i < np; i++) for (int j = 0; j < 3; j++)
     rp[i][j] = nmode.r[i][j] + nmode.vec[3*i+j][modeID-1]*disp;
    canvas.refresh(rp,np,nmode.res,false);
    step++;
   }
   else {
    canvas.refresh(nmode.r,nmode.n,nmode.res,false);
   }
  }
  cpnl.repaint();
 }
 
 /**
  * The stream is read again only when the id differs from the one already loaded. modeInit is set
  * only after eig returns, so the mode display waits until the modes exist.
  */
 private void initPDB (String pdbid) {
   try {
     if (nmode == null || !pdbid.equals(pdbIDLocal)) nmode = new NMode(XYZModelProtein.getPDBInputStream (pdbid, this));
     canvas.refresh(nmode.r,nmode.n,nmode.res,true);
     nmode.eig(rCutoff, nearBy, nearFac);
     pdbIDLocal = pdbid;
     modeInit = true;
   }
   catch (Exception ex) { System.out.println("cannot open "+pdbid+", error: "+ex); }
 }
 
   DecimalFormat df = new DecimalFormat("###.####");
   
  public void actionPerformed ( ActionEvent evt ) {
  Object src;
  boolean forward = false;

  src  = evt.getSource();

  // A non-numeric entry makes the parse throw, so the previous size is kept.
  if (src == tBallSize) {
   float s = Float.parseFloat(tBallSize.getText().trim());
   if (s < 0.0f) s = 0.0f;
   canvas.model.ballSize = s;
   repaint();
  }
  if (src == tStickWidth) {
   float s = Float.parseFloat(tStickWidth.getText().trim());
   if (s < 0) s = 0.0f;
   canvas.model.stickWidth = s;
   repaint();
  }

  // After the parameter fields are clamped, control falls through to the recompute block below.
  if (src == tRCutoff) {
   rCutoff = Double.parseDouble(tRCutoff.getText().trim());
   if (rCutoff < 2) {
    rCutoff = 2.0;
    tRCutoff.setText(" "+rCutoff);
   }
  }
  if (src == tNearBy) {
   nearBy = Integer.parseInt(tNearBy.getText().trim());
   if (nearBy < 0) {
    nearBy = 0;
    tNearBy.setText(" 0 ");
   }
  }
  if (src == tNearFac) {
   nearFac = Double.parseDouble(tNearFac.getText().trim());
   if (nearFac < 0) {
     nearFac = 0;
    tNearFac.setText(" 0 ");
   }
  }
   
  // Any running animation is stopped before recomputing, because paint reads nmode.val and
  // nmode.vec on every tick.
  if (src == bLoad || src == tPDBID || src == tRCutoff || src == tNearBy || src == tNearFac) {
   if (timer != null) {
    timer.stop(); timer = null;
   }
    String pdbid = tPDBID.getText().trim();
    bPlay.setEnabled(false);
    initPDB(pdbid);
    if (!modeInit) return;
    tNumRes.setText(nmode.n+"  ");
    bPlay.setEnabled(true); bPlay.setText("Play");
  }
  
  if (src == tModeID) {
   modeID = Integer.parseInt(tModeID.getText().trim());
   if (modeID < 1) {
    modeID = 1;
    tModeID.setText(""+modeID);
   }
  }
  // The upper clamp to 3n applies once modes exist: to a new mode number, and to the chosen mode
  // when a smaller entry is computed.
  if (modeInit && modeID > nmode.n*3) {
   modeID = nmode.n*3;
   tModeID.setText(""+modeID);
  }
   
  // Play while stopped, or a new mode number, starts the animation; Play while running only stops
  // it.
  forward = (src == bPlay && timer == null) || src == tModeID;

  if (src == bPlay) {
   if (timer == null) {
    bPlay.setText("Stop");
   } 
   else {
    timer.stop(); timer = null;
    bPlay.setText("Play");
    repaint();
   }
  }

  // The timer restarts at step 0. Its own events come back here with src == timer and only trigger
  // a repaint.
  if ( forward ) {
   
   if (!modeInit) return;
   
   tEigVal.setText(df.format(nmode.val[modeID-1])+"  ");
   
   if (timer != null) {
    timer.stop (); timer = null;
   }
   step = 0;
   repaint();
   timer = new Timer(delay,this);
   timer.start();
  }
  
  if (src == timer) {
   if (!modeInit) return;
   repaint();
  }
 }

}
