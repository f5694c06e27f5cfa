/*
 * Holds a row-major array of doubles whose dimensions are fixed at construction. transpose and
 * times each return a new matrix and leave their operands unchanged, while destructiveInvert
 * overwrites the rows of this matrix in place.
 */
package sellerio.chart.chart2d;

/**
 * A dense matrix of doubles, for the least-squares fits of the trend lines.
 */
public class GenMatrix {

	private final int nrow;
	private final int ncol;
	private final double[][] a;

	public GenMatrix(int nrow, int ncol) {
		this.nrow = nrow;
		this.ncol = ncol;
		a = new double[nrow][ncol];
	}

	public double get(int row, int col) {
		return a[row][col];
	}

	public void set(int row, int col, double value) {
		a[row][col] = value;
	}

	public GenMatrix transpose() {
		GenMatrix t = new GenMatrix(ncol, nrow);
		for (int i = 0; i < nrow; i++)
			for (int j = 0; j < ncol; j++)
				t.a[j][i] = a[i][j];
		return t;
	}

	/** Returns this times m. */
	public GenMatrix times(GenMatrix m) {
		if (ncol != m.nrow)
			throw new IllegalArgumentException("Matrix dimensions do not agree");
		GenMatrix p = new GenMatrix(nrow, m.ncol);
		for (int i = 0; i < nrow; i++)
			for (int k = 0; k < ncol; k++) {
				double v = a[i][k];
				// A zero entry adds nothing to the product, so its row of m is skipped.
				if (v == 0)
					continue;
				for (int j = 0; j < m.ncol; j++)
					p.a[i][j] += v * m.a[k][j];
			}
		return p;
	}

	/**
	 * Replaces this square matrix by its inverse, by Gauss-Jordan elimination with partial
	 * pivoting.
	 * @throws ArithmeticException if the matrix is not square or is singular.
	 */
	public void destructiveInvert() {
		if (nrow != ncol)
			throw new ArithmeticException("Matrix is not square");
		int n = nrow;
		double[][] inv = new double[n][n];
		for (int i = 0; i < n; i++)
			inv[i][i] = 1;
		double scale = 0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				scale = Math.max(scale, Math.abs(a[i][j]));
		// The singularity threshold scales with the largest entry, so a 2x2 matrix whose largest
		// entry is 2 gets eps 4e-15. An all-zero matrix gets eps 0 and fails its first pivot test.
		double eps = scale * n * 1e-15;
		for (int col = 0; col < n; col++) {
			int pivot = col;
			for (int i = col + 1; i < n; i++)
				if (Math.abs(a[i][col]) > Math.abs(a[pivot][col]))
					pivot = i;
			if (Math.abs(a[pivot][col]) <= eps)
				throw new ArithmeticException("Matrix is singular");
			// Swapping row references in both arrays applies each row operation to inv as well as
			// to a.
			double[] t = a[col]; a[col] = a[pivot]; a[pivot] = t;
			t = inv[col]; inv[col] = inv[pivot]; inv[pivot] = t;
			double p = a[col][col];
			for (int j = 0; j < n; j++) {
				a[col][j] /= p;
				inv[col][j] /= p;
			}
			for (int i = 0; i < n; i++) {
				if (i == col)
					continue;
				double f = a[i][col];
				if (f == 0)
					continue;
				for (int j = 0; j < n; j++) {
					a[i][j] -= f * a[col][j];
					inv[i][j] -= f * inv[col][j];
				}
			}
		}
		// At this point a has been reduced to the identity, and inv's rows replace it.
		for (int i = 0; i < n; i++)
			a[i] = inv[i];
	}
}
