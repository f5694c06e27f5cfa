/*
 * Stand-in for the JNLP API's javax.jnlp.ServiceManager (Java Web Start), which no registry
 * serves. There is no Web Start host here, so every lookup answers that the service is not
 * available, as the real ServiceManager does outside Web Start.
 */
package javax.jnlp;

public final class ServiceManager {

    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("not started by a JNLP client: " + name);
    }
}
