package sellerio.common.util.internal;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Supplies the DTD that an XML file names (such as Customization.dtd) from the same place that
 * the files are read from, the server or the working directory, by ReadDataFile. A DTD that cannot
 * be read is taken as empty, so the document is still parsed.
 */
public class DTDEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		if (systemId != null) {
			String name = systemId.replace('\\', '/');
			// For a file: ID, only the name after the last slash is kept, so
			// file:/C:/x/Customization.dtd becomes Customization.dtd. Other IDs are passed whole.
			if (name.startsWith("file:")) {
				name = name.substring(name.lastIndexOf('/') + 1);
			}
			try {
				InputSource source = new InputSource(new ReadDataFile().getInputStream(name));
				// Keeping the given system ID lets relative references inside the DTD resolve
				// against it.
				source.setSystemId(systemId);
				return source;
			} catch (Exception ex) {
				// no DTD to read: parse without it
			}
		}
		return new InputSource(new StringReader(""));
	}
}
