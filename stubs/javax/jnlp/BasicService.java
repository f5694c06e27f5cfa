/* Stand-in for the JNLP API's javax.jnlp.BasicService interface, which no registry serves. */
package javax.jnlp;

import java.net.URL;

public interface BasicService {

    URL getCodeBase();

    boolean showDocument(URL url);
}
