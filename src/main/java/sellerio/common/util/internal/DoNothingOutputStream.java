/*
 * Output stream that discards every byte written to it.
 */
package sellerio.common.util.internal;

import java.io.IOException;
import java.io.OutputStream;

public class DoNothingOutputStream extends OutputStream {
	public void write(int b) throws IOException {
	}
}
