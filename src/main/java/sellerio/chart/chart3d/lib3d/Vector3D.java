/*
 * A mutable 3D vector whose operations mostly work in place: buildVector, cross and norm overwrite
 * the receiver, and buildVector returns it for chaining.
 */
package sellerio.chart.chart3d.lib3d;

public class Vector3D {
	public float i;
	public float j;
	public float k;

	public Vector3D() {
	}

	public Vector3D(float x, float y, float z) {
		i = x;
		j = y;
		k = z;

	}

	public Vector3D(Vector3D v) {
		i = v.i;
		j = v.j;
		k = v.k;
		
	}
	
	/**
	 * Scales (x, y, z) to unit length on construction; for (3, 0, 4) the length is 5, giving (0.6,
	 * 0, 0.8).
	 */
	public Vector3D(float x, float y, float z,boolean normalized) {
		float t = (float) Math.sqrt(x * x + y * y + z * z);

		i = x /t;
		j = y /t;
		k = z /t;
		
	}
	
	
	public final Vector3D buildVector(Vertex vert1, Vertex vert2) {
		i = vert2.x - vert1.x;
		j = vert2.y - vert1.y;
		k = vert2.z - vert1.z;
		return this;
	}

	public final float dot(Vector3D v1) {
		return v1.i * i + v1.j * j + v1.k * k;
	}

	public final float dot(Vertex v1) {
		return v1.x * i + v1.y * j + v1.z * k;
	}

	/**
	 * Replaces this vector with this × v1; the temporaries keep the old i and j until k has been
	 * computed from them.
	 */
	public final void cross(Vector3D v1) {
		float tempi = j * v1.k - k * v1.j;
		float tempj = k * v1.i - i * v1.k;
		k = i * v1.j - j * v1.i;
		i = tempi;
		j = tempj;
	}

	/**
	 * Returns false and leaves the vector unchanged when its length is zero.
	 */
	public final boolean norm() {
		float t = (float) Math.sqrt(i * i + j * j + k * k);
		if(t != 0) {
			i /= t;
			j /= t;
			k /= t;
			return true;
		}
		return false;
	}

	public String toString() {
		return "i:" + i + " j:" + j + " k:" + k;
	}

}
