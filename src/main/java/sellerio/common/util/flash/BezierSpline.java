package sellerio.common.util.flash;

/**
 * Computes control points for a smooth bezier spline through a set of knots.
 */

public class BezierSpline {

/**
    * Computes Bezier control points of the Knot array.
    *
    * @param knots Input Knot Bezier spline points.
    * @return One control point per segment, the midpoint of its two Bezier control points.
    */
   public static double[][] getCurveControlPoints(double[][] knots) throws Exception
   {
      if (knots == null)
      {
         throw new Exception("knots");
      }

      // n is the number of segments, one fewer than the number of knots.
      int n = knots.length - 1;

      if(n < 1)
      {
         throw new Exception("At least two knot points required knots");
      }

      // With two knots the control points sit at one and two thirds along the line. For knots
      // (0,0) and (3,3) they are (1,1) and (2,2), and (1.5,1.5) is returned.
      if (n == 1)
      { // Special case: Bezier curve should be a straight line.
         double[][] firstControlPoints = new double[1][2];
         // 3P1 = 2P0 + P3
			firstControlPoints[0][0] = (2 * knots[0][0] + knots[1][0])/3.0f;
         firstControlPoints[0][1] = (2 * knots[0][1] + knots[1][1])/3.0f;

         double[][] secondControlPoints = new double[1][2];
         // P2 = 2P1 - P0
			secondControlPoints[0][0] = 2 * firstControlPoints[0][0] - knots[0][0];
         secondControlPoints[0][1] = 2 * firstControlPoints[0][1] - knots[0][1];

         double[][] controlPoints = new double[firstControlPoints.length][2];
         for(int i = 0;i < firstControlPoints.length;++i)
         {
            controlPoints[i] = getControlPoint(firstControlPoints[i], secondControlPoints[i]);
         }
         return controlPoints;
      }


      // Calculate first Bezier control points
      // Right hand side vector
      double[] rhs = new double[n];

      // Set right hand side X values
      for (int i = 1; i < n - 1; ++i)
      {
         // Fills the interior rows only. The first and last rows have other coefficients and are
         // set after this; with n == 2 the loop does not run.
         rhs[i] = 4 * knots[i][0] + 2 * knots[i + 1][0];
      }
      rhs[0] = knots[0][0] + 2 * knots[1][0];
      rhs[n - 1] = (8 * knots[n - 1][0] + knots[n][0]) / 2.0f;

         // Get first control points X-values
      double[] x = getFirstControlPoints(rhs);

      // Set right hand side Y values
      for (int i = 1; i < n - 1; ++i)
      {
            // Reuses the X buffer; every row is overwritten, so no X value leaks into the Y
            // solution.
            rhs[i] = 4 * knots[i][1] + 2 * knots[i + 1][1];
      }
      rhs[0] = knots[0][1] + 2 * knots[1][1];
      rhs[n - 1] = (8 * knots[n - 1][1] + knots[n][1]) / 2.0f;

         // Get first control points Y-values
      double[] y = getFirstControlPoints(rhs);

      // Fill output arrays.
      double[][] firstControlPoints = new double[n][2];
      double[][] secondControlPoints = new double[n][2];
      for (int i = 0; i < n; ++i)
      {
         // First control point
         firstControlPoints[i] = new double[] {x[i], y[i]};
            // Second control point
         if (i < n - 1)
         {
            // Mirrors the next segment's first control point about the shared knot, keeping the
            // tangent continuous there.
            secondControlPoints[i] = new double[] {2 * knots[i + 1][0] - x[i + 1], 2 * knots[i + 1][1] - y[i + 1]};
         }
         else
         {
            // The last segment's second point lies halfway between the final knot and its first
            // control point.
            secondControlPoints[i] = new double[] {(knots[n][0] + x[n - 1]) / 2.0f, (knots[n][1] + y[n - 1]) / 2.0f};
         }
      }
      double[][] controlPoints = new double[n][2];
      for(int i = 0;i < n;++i)
      {
         // Only the midpoint of each pair is returned, one point per segment, so callers never see
         // both Bezier control points.
         controlPoints[i] = getControlPoint(firstControlPoints[i], secondControlPoints[i]);
      }
      return controlPoints;
   }

   /**
   * Returns the midpoint of two points.
   */
   private static double[] getControlPoint(double[] pt1, double[] pt2)
   {
      return new double[] {(pt1[0] + pt2[0]) / 2.0f, (pt1[1] + pt2[1]) / 2.0f};
   }

       /**
    * Solves a tridiagonal system for one of coordinates (x or y)
    * of first Bezier control points.
    *
    * @param rhs Right hand side vector.
    * @return Solution vector.
    */
   private static double[] getFirstControlPoints(double[] rhs)
   {
      // Forward elimination on the tridiagonal system: diagonal 2 on the first row, 4 inside and
      // 3.5 on the last, with 1 off the diagonal. rhs is only read, never changed, and must have
      // at least one entry.
      int n = rhs.length;
      double[] x = new double[n]; // Solution vector.
      double[] tmp = new double[n]; // Temp workspace.

      double b = 2.0f;
      x[0] = rhs[0] / b;
      for (int i = 1; i < n; ++i) // Decomposition and forward substitution.
      {
         tmp[i] = 1 / b;
         b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
         x[i] = (rhs[i] - x[i - 1]) / b;
      }
      for (int i = 1; i < n; ++i)
      {
         x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
      }

      return x;

   }

}
