/**
 Class for computing the eigenvalues and -vectors of a real symmetric matrix.
*/
class Eig{
  double  val[]; /* eigenvalues. */
  double  vec[][]; /* column i of vec is eigenvector matching val[i]. */
  double  e[];

  int     n;
  
  /**
   * Upper bound on QR sweeps for each eigenvalue. A block that has not converged by then is left
   * as it stands, and the loop moves on to the next index.
   */
  static final int itermax = 1000;

  /**
   * Constructor, computes and stores output of eigenvalue decomposition.
   * @param mat Input matrix, assumed real symmetric
   * @param size Degree
   */

  Eig ( double  mat[][], int size )  {
   n    = size;
   val  = new double [ n ];
   vec  = new double [ n ][ n ];
   e    = new double [ n ];

   for ( int i = 0; i < n; i++ ) 
    for ( int j = 0; j < n; j++ )   vec[i][j]  = mat[i][j];

   // tridiag replaces the copy in vec with the accumulated orthogonal transform, and triqr rotates
   // it further. That order is what makes the columns of vec the eigenvectors.
   tridiag ( vec, val, e );
   triqr   ( val, e, vec ); 
   // Ascending order puts the smallest eigenvalues first. The animation in NormalModeApp indexes
   // the modes on that basis.
   sort    ( true );
  }

  /**
   Reduction of real symmetric matrix to tridiagonal form.
   The diagonal is returned in diag[], and the orthogonal transformation
   is returned in a[]. e[] returns the off diagonal elements.
  */

  private void tridiag
  (   double  a[][]       /* matrix to decompose, is on output */
   	             ,  /* destroyed and replaced by base transf. */
    double  diag[]    /* diagonal of the tridiagonal matrix */
   	           , double  e[] )   /* off diagonal */
  {
   double h, g, hh, scale, f;
   double[] ai;
    
   for( int i = 0; i < n; i++)   diag[ i ]  = 0.0;
    
   for( int i = 0; i < n-2; i++ )   {
    ai  = a[ i ];
    scale  = 0.0;
    for( int k = i+1; k < n; k++ )   scale  +=  ai[ k ] * ai[ k ];
    // Giving g the sign of ai[i+1] makes ai[i+1] + g add like-signed values, so no cancellation
    // occurs.
    g  = ai[ i+1 ] > 0.0 ? Math.sqrt( scale ) : -Math.sqrt( scale );
    e[ i ]  = -g;
    h  = scale + g*ai[ i+1 ];
   
    // When g is negligible next to the diagonal, the row is already reduced. No reflection is
    // stored, and diag[i] stays 0 so the accumulation pass skips this step.
    if( (g + a[i][i])  ==  a[i][i] )  e[ i ]  = a[ i ][ i+1 ];
    else   {
     ai[ i+1 ]  +=  g;
     // Column i keeps the reflection vector divided by h, ready for the accumulation pass.
     for( int j = i+1; j < n; j++ )   a[ j ][ i ]  = ai[ j ] / h;
    
     hh  = 0.0;
     for( int j = i+1; j < n; j++ )   {
      g  = 0.0;
      // Only the upper triangle is read, since the lower part of a is being overwritten.
      for( int k = i+1; k <= j; k++ )   g  +=  a[ k ][ j ] * ai[ k ];
      for( int k = j+1; k < n; k++ )   g  +=  a[ j ][ k ] * ai[ k ];
      e[ j ]  = g /= h;
      hh  +=  ai[ j ] * g;
     }
    
     f  = hh / (2.0 * h);
     for( int j = i+1; j < n; j++ )   e[ j ]  -=  f * ai[ j ];
    
     for( int j = i+1; j < n; j++ )
      for( int k = j; k < n; k++ )
       a[ j ][ k ]  -=  e[ j ]*ai[ k ] + ai[ j ]*e[ k ];

     // During reduction diag[i] only flags that a reflection was stored. It gets its real value
     // further down.
     diag[ i ]  = 1.0;
    }
   }
   
  /* transfer multiple transf. to array */
  e[ n-2 ]  = a[ n-2 ][ n-1 ];
  e[ n-1 ]  = 0.0;
  diag[ n-2 ]  = a[ n-2 ][ n-2 ];
  diag[ n-1 ]  = a[ n-1 ][ n-1 ];
  a[ n-2 ][ n-2 ]  = 1.0;
  a[ n-2 ][ n-1 ]  = 0.0;
  a[ n-1 ][ n-2 ]  = 0.0;
  a[ n-1 ][ n-1 ]  = 1.0;
  
  // Reflections are applied last-to-first onto an identity block. This needs n >= 2, because index
  // n-2 is used above.
  for( int i = n-3; i >= 0; i-- )   {
   ai  = a[ i ];
   if( diag[ i ] != 0.0 )
    for( int j = i+1; j < n; j++ )   {
     g  = 0.0;
     for( int k = i+1; k < n; k++ )   g  +=  ai[ k ] * a[ k ][ j ];
     for( int k = i+1; k < n; k++ )   a[ k ][ j ]  -=  g * a[ k ][ i ];
    }
   diag[ i ]  = a[ i ][ i ];
   
   /* Reset row and column of "a" to identity matrix for next iter. */
   a[ i ][ i ]  = 1.0;
   for( int j = i+1; j < n; j++ )
    ai[ j ]  = a[ j ][ i ]  = 0.0;
  }

  return;
}


/**
 QR algorithm for the computation of the eigenvalues/vectors of a tridiagonal
 matrix.

 The eigenvalues are overwritten on the diagonal matrix "dg".
 The eigenvectors are overwritten on the input matrix zs[].
*/

private void triqr
  ( double dg[]            /* diagonal of symm. tridiagonal matrix. */
                         , double sub[]     /* sub diagonal */
                         , double zs[][]   /* orthogonal transf. matrix. */
) {
   double c, s, r, x, t, mu, bulge, eps, zj, zj1;
   int sign;

   bulge  = 0.0;
   // Zeroing the last entry bounds the convergence scan and the bulge read of sub[j+1] when j =
   // k-1.
   sub[n - 1] = 0.0;
   eps = 1.0e-12f;

   /*
   loop on eigenvalues (i is index).
   */
   for (int i = 0; i < n; i++) {

    /* Loop on off-diagonal elements.  */
    for (int iter = 0; iter < itermax; iter++) {

      /*
       Test for convergence. k serves as an indicator of whether the
       outer or the inner loop teminates.
      */
      int k = i;
      // k becomes the first index whose off-diagonal is negligible relative to its neighbours, so
      // dg[i..k] is an unreduced block. k == i means dg[i] has converged.
      for (; k < n-1; k++)   if (Math.abs(sub[k]) <= (Math.abs(dg[k+1])+Math.abs(dg[k]))*eps) break;
      if (k == i) break;

      /* Shift from the trailing 2x2 block. */
      x  = dg[k] - dg[k-1];
      sign  = x > 0.0 ? 1 : -1;
      t  = x / sub[k-1];
      r  = hypot( t , 1.0 );
      mu  = dg[k] + sign*sub[k-1]/(r + Math.abs(t));

      /*
       QR steps.
      */
      for (int j = i; j <= k-1; j++) {
       // The first rotation comes from the shifted diagonal. Later ones annihilate the bulge left
       // by the previous rotation.
       if (j == i) {
        r  = hypot( dg[i] - mu, sub[i] );
        c  = (dg[i] - mu)/r;
        s  = sub[i]/r;
       }
       else {
        r  = hypot( sub[j-1], bulge );
        c  = sub[j-1]/r;
        s  = bulge/r;
        sub[j-1]  = r;
       }

       t  = s*(dg[j+1] - dg[j]) + 2.0*c*sub[j];
       dg[j]  += s*t;
       dg[j+1]  -= s*t;
       sub[j]  = c*t - sub[j];
       bulge  = s*sub[j+1];
       sub[j+1]  *= c;

       /*
        EV computation.
       */
       for (int term = 0; term < n; term++) {
        zj             = zs[term][j];
        zj1            = zs[term][j+1];
        zs[term][j]    = c*zj + s*zj1;
        zs[term][j+1]  = -s*zj + c*zj1;
       }
      }
    }
  }
  return;
}

  /**
   * Function to arrange val and vec[] in ascending or descending order.
   * @param ascending If true, sort ascending, else sort descending
   */


  public void sort (boolean ascending) {
   double  cur;            /* Current value */
   double  maxval;         /* Max value */
   int     maxindex;

   for( int i = 0; i < n-1; i++ ) {
    maxval  = val[ i ];
    maxindex  = i;
    for(int j = i+1; j < n; j++)
     if ( ascending ) {
      if( val[ j ] < maxval) {
       maxval  = val[j];
       maxindex  = j;
      }
     }
     else{
      if( val[ j ] > maxval ){
       maxval  = val[j];
       maxindex  = j;
      }
     }
    if( maxindex != i ) {
     cur  = val[ i ];
     val[ i ]  = val[ maxindex ];
     val[ maxindex ]  = cur;

     for( int k = 0; k < n; k++ ) {
      cur  = vec[k][i];
      vec[k][i]  = vec[k][maxindex];
      vec[k][maxindex]  = cur;
     }
    }
   }
  }

  /**
   * Dividing by the larger magnitude keeps the square from overflowing. Example: a=3, b=4 gives
   * 4*sqrt(1+0.5625) = 5. Two zeros return 0 instead of dividing by zero.
   */
  private double hypot (double a, double b) {
    double absa = Math.abs(a);
    double absb = Math.abs(b);
    double ratio;
    
    if (absa > absb) {
 ratio = absb/absa;
 return absa*Math.sqrt(1+ratio*ratio);
    }
    else {
 if (absb > 0) {
     ratio = absa/absb;
     return absb*Math.sqrt(1+ratio*ratio);
 }
 else return 0;
    }
  }

  /**

 Test module. Set up a symmetric matrix, with elements other than the diagonal
 set to 1; diagonal is 1, 2, 3, ...

 */

  public static final void main () {
  int     n = 3;
  double  ma[][] = new double [n][n];

  for ( int i = 0; i < n; i++ ) {
   for ( int j = 0; j < n; j++ )   ma[ i ][ j ] = 1;
   ma[i][i] = i+1;
  }

  Eig eig = new Eig(ma,n);

  for ( int i = 0; i < n; i++ ) {
   System.out.println(""+i+": "+eig.val[i]+";");
   for ( int j = 0; j < n; j++ )   System.out.println(""+eig.vec[j][i]+" ");
  }
}
}
