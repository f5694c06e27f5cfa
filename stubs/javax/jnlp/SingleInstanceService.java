/* Stand-in for the JNLP API's javax.jnlp.SingleInstanceService interface, which no registry serves. */
package javax.jnlp;

public interface SingleInstanceService {

    void addSingleInstanceListener(SingleInstanceListener listener);
}
