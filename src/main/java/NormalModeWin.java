import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class NormalModeWin {
     /* for the application version of the applet */
 public static void main (String[] arg) {
  /* load the gui frame and the applet */
  NormalModeApp applet = new NormalModeApp ();
  Frame gui = new Frame ("NormalMode");
  gui.addWindowListener(new WindowAdapter() {
 public void windowClosing (WindowEvent e) { System.exit(0); }  
     });

  /* set the gui size to hold the applet */
  applet.setSize (707-10,600);
  applet.isWin = true;
  // init is called by hand, because no applet container runs it here.
  applet.init();
  gui.add (applet,"Center");
  gui.pack ();
  gui.setSize (707,627);
  gui.setVisible(true);
 }
}
