/*
 * Reads atom lines from a structure-file stream, keeps the coordinates and residue name of each
 * C-alpha atom, and builds from them a spring matrix that is handed to Eig. The constructor must
 * run first, since buildMatrix and eig read the stored coordinates and count. Calling eig then
 * fills the mode fields read by the applet: val holds eigenvalues in ascending order and each
 * column of vec holds the matching eigenvector.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class NMode {
  
  /**
   * n counts the atoms stored so far, and nmax is the current length of r and res.
   */
  int     n = 0, nmax = 1024;
  double  r[][];
  String res[];

  NMode () {
  r      = new double [ nmax ][ 3 ];
  res    = new String [ nmax ];
 }

  NMode ( InputStream instream ) throws Exception {
   this();
   BufferedReader  br  = new BufferedReader( new InputStreamReader( instream ) );
   String          inline;
   double[][]      r1;
   String[]        res1;
   while( ( inline = br.readLine() ) != null ) {
    if( inline.startsWith( "ENDMDL" ) || inline.startsWith( "TER" ) )  break;
    if( inline.startsWith( "ATOM" ) )
     if( inline.substring( 12, 16 ).trim().equals( "CA" ) )  {
      res[ n ]  =  inline.substring( 17, 20 ).trim();
      r[ n ][ 0 ]       =  ( Double.parseDouble( inline.substring( 30, 38 ).trim() ) );
      r[ n ][ 1 ]       =  ( Double.parseDouble( inline.substring( 38, 46 ).trim() ) );
      r[ n ][ 2 ]       =  ( Double.parseDouble( inline.substring( 46, 54 ).trim() ) );
      n++;
      // Once the arrays are full, they are copied into arrays 1024 entries longer, so the 1024th
      // atom grows them to 2048.
      if( n == nmax )   {
          nmax  +=  1024;
          r1  = new double [ nmax ][ 3 ];
          res1  = new String [ nmax ];
          for( int i = 0; i < n; i++ ) {
              for( int j = 0; j < 3; j++ )   r1[ i ][ j ]  =  r[ i ][ j ];
              res1[ i ]  =  res[ i ];
          }
          r  =  r1;
          res  =  res1;
      }
     }
   }
   br.close();
   System.out.println(""+n+" residues");
  }

  double rcutoff = 13.0, nearfac = 1.0e4;
  int nearby = 3;

  private void buildMatrix () {
     double k1, k2, rij[] = new double [3];
     mat = new double [3*n][3*n];
     // Each pair closer than rcutoff adds the outer product of its unit bond vector to the two
     // diagonal 3x3 blocks and subtracts it from the two off-diagonal blocks. Every row therefore
     // sums to zero. Pairs at most nearby apart in sequence use nearfac as their spring constant:
     // with nearby 3 and i = 5, the pairs with j = 6, 7 and 8 get 1e4.
     for (int i = 0; i < n-1; i++) for (int j = i+1; j < n; j++) {
       rv3Diff ( rij, r[j], r[i] );
       k1 = rv3Norm ( rij );
       if (k1 > rcutoff) continue;
       rv3SMul ( rij, 1/k1 );
       k1 = (j <= i+nearby)?nearfac:1;
       for (int i1 = 0; i1 < 3; i1++) for (int j1 = 0; j1 < 3; j1++) {
     k2 = rij[i1]*rij[j1]*k1;
     mat[3*i+i1][3*i+j1] +=  k2;
     mat[3*i+i1][3*j+j1] -=  k2;
     mat[3*j+i1][3*i+j1] -=  k2;
     mat[3*j+i1][3*j+j1] +=  k2;
       }
     }
  }
  
  double mat[][], val[], vec[][];
  
  /**
   * Builds the spring matrix, computes its eigenvalues and -vectors and prints the eigenvalues.
   */
   
   public void eig ( double rcutoff, int nearby, double nearfac) {
     this.rcutoff = rcutoff; this.nearby = nearby; this.nearfac = nearfac;

     buildMatrix (); 
       
     Eig eig = new Eig ( mat, 3*n );
     
     val = eig.val; vec = eig.vec;
     
     for (int i = 0; i < 3*n; i++) {
       // Prints 1-based mode numbers 1 to 20, then "...", then the last three.
       if (i < 20 || i >= 3*n-3) System.out.println(""+(i+1)+": "+val[i]);
       if (i == 19) System.out.println("...");
     }
  }

 private void rv3Diff (double out[], double in1[], double in2[]) {
   out[0] = in1[0] - in2[0];
   out[1] = in1[1] - in2[1];
   out[2] = in1[2] - in2[2];
 }
 
 private double rv3Norm (double in1[]) {
   return Math.sqrt(in1[0]*in1[0] + in1[1]*in1[1] + in1[2]*in1[2]);
 }
 
 private void rv3SMul (double io1[], double in2) {
   io1[0] *= in2; io1[1] *= in2; io1[2] *= in2;
 }
}
