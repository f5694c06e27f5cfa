package sellerio.reportdesigner.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text (CSV) data file from a stream, for a report.
 *
 * @see sellerio.util.StreamResultSet
 */
public class StreamResultSet extends sellerio.util.StreamResultSet implements IResultSet, IRSMetaData {

	public StreamResultSet(InputStream in) throws IOException {
		super(in);
	}

	public StreamResultSet(InputStream in, String encoding) throws IOException {
		super(in, encoding);
	}

	/**
	 * The result set is its own metadata, so both views share one state. The return type narrows
	 * that of IResultSet.
	 */
	public StreamResultSet getMetaData() {
		return this;
	}
}
