/* Stand-in for com.sun.net.ssl.HttpsURLConnection, the pre-1.4 JSSE API that Java 9 and later no
 * longer ship. URL.openConnection never makes one on a current Java (it makes a
 * javax.net.ssl.HttpsURLConnection), and the default socket factory is handed on to
 * javax.net.ssl.HttpsURLConnection, which replaced it. */
package com.sun.net.ssl;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public abstract class HttpsURLConnection extends HttpURLConnection {

    private HostnameVerifier hostnameVerifier;

    protected HttpsURLConnection(URL url) {
        super(url);
    }

    public static void setDefaultSSLSocketFactory(SSLSocketFactory factory) {
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    }

    /**
     * Only stored; the JSSE class checked host names with it.
     */
    public void setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
    }
}
