package sellerio.util.internal;

/**
 * A graphics that writes a Windows Metafile. The drawing code tests for it to keep to what a
 * metafile can hold (no paths, clips to shapes or transparency).
 */
public interface IWMFGraphics {
	/**
	 * Sets whether the outline of a 3D rectangle is drawn as a border of its own.
	 */
	public void setDrawBorderFor3DRect(boolean b);
}
