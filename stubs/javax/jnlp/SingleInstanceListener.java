/* Stand-in for the JNLP API's javax.jnlp.SingleInstanceListener interface, which no registry serves. */
package javax.jnlp;

public interface SingleInstanceListener {

    void newActivation(String[] arguments);
}
