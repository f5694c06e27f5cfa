/* Stand-in for com.sun.net.ssl.HostnameVerifier, the pre-1.4 JSSE API that Java 9 and later no
 * longer ship (javax.net.ssl.HostnameVerifier replaced it). */
package com.sun.net.ssl;

public interface HostnameVerifier {

    boolean verify(String urlHostname, String certHostname);
}
