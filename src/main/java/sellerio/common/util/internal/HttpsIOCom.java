package sellerio.common.util.internal;

import com.sun.net.ssl.HostnameVerifier;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Installs certificate and hostname checks, for both the com.sun.net.ssl and the javax.net.ssl APIs.
 */
public class HttpsIOCom extends HttpsIO {


	/**
	 * The constructor only runs init(); the factory and verifier it builds are static, so each new
	 * instance rebuilds them and replaces the ones every caller uses.
	 */
	public HttpsIOCom() throws NoSuchAlgorithmException, KeyManagementException {
		init();
	}

	/**
	 * define the TrustManager and other values.
	 */
	private static void init() throws NoSuchAlgorithmException, KeyManagementException {
		// Create a trust manager that validates server certificate chains with the default trust store
		final X509TrustManager defaultTm = getDefaultTrustManager();
		// Server chains are passed to the platform's default trust manager, so a chain it rejects
		// raises CertificateException and the handshake fails.
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) throws java.security.cert.CertificateException {
				defaultTm.checkServerTrusted(certs, authType);
			}
		} };

		// Install the trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		// Only trust managers are supplied; the key managers are left to the provider's default.
		sc.init(null, trustAllCerts, new java.security.SecureRandom());
		trustAllFactory = sc.getSocketFactory();

		verifyAllVerifier = getVerifyAllVerifier(); 
	}

	private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		try {
			// A null KeyStore makes the factory load the JVM's default trust store.
			tmf.init((java.security.KeyStore) null);
		} catch (java.security.KeyStoreException e) {
			// Rewrapped so callers see only the two declared exceptions; only the message is kept,
			// not the cause.
			throw new KeyManagementException(e.getMessage());
		}
		TrustManager[] tms = tmf.getTrustManagers();
		for (int i = 0; i < tms.length; i++) {
			if (tms[i] instanceof X509TrustManager)
				return (X509TrustManager) tms[i];
		}
		throw new NoSuchAlgorithmException("No X509TrustManager available");
	}

	/**
	 * install the certificate and hostname checks and return the inputStream of the connection.
	 * @param url
	 */
	public static java.io.InputStream getHttpsInputStream(java.net.URL url) throws NoSuchAlgorithmException, KeyManagementException, IOException {
		// The default socket factory must be installed before openConnection, because an HTTPS
		// connection takes the default factory when it is created.
		trustAll();
		java.net.URLConnection conn = url.openConnection();
		
		// Only https URLs fit here; any other connection type fails the cast in the else branch
		// with ClassCastException.
		if( conn instanceof  com.sun.net.ssl.HttpsURLConnection)
			((com.sun.net.ssl.HttpsURLConnection)conn).setHostnameVerifier(getVerifyAllVerifierCom());
		else
			((javax.net.ssl.HttpsURLConnection)conn).setHostnameVerifier(getVerifyAllVerifier());
		// The caller owns the returned stream and must close it.
		return conn.getInputStream();
	}

	/**
	 * install the certificate and hostname checks and return the connection
	 * @param url
	 */
	public static java.net.URLConnection openHttpsConnection(java.net.URL url)throws NoSuchAlgorithmException, KeyManagementException, IOException {
		// Both APIs get the factory, so it is the default whichever HTTPS class openConnection
		// returns.
		trustAll();
		trustAllCom();
		java.net.URLConnection conn = url.openConnection();
		if( conn instanceof  com.sun.net.ssl.HttpsURLConnection)
			((com.sun.net.ssl.HttpsURLConnection)conn).setHostnameVerifier(getVerifyAllVerifierCom());
		else
			((javax.net.ssl.HttpsURLConnection)conn).setHostnameVerifier(getVerifyAllVerifier());
		// Returned unconnected; the caller connects, reads and closes it.
		return conn;
	}


	/**
	 * Installs the socket factory through the HTTPS API that matches the running Java version.
	 */
	private static void trustAllCom() throws NoSuchAlgorithmException, KeyManagementException {
		// Builds the static factory when no instance has run init() yet.
		if (trustAllFactory == null) {
			init();
		}

		String version = System.getProperty("java.version").trim();
		// For example "1.3.1_20" takes the com.sun.net.ssl path, while "1.8.0_202" and "11.0.2"
		// take javax.net.ssl.
		if(version.startsWith("1.0")||version.startsWith("1.1")||version.startsWith("1.2")||version.startsWith("1.3")){
			//version 1.3 or earlier
			com.sun.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(trustAllFactory);
		} 
		else
			//version 1.4 or later
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(trustAllFactory);
	}

	/**
	 * Created on first use and then reused for every connection.
	 */
	private static HostnameVerifier verifyAllVerifierCom;
	private static com.sun.net.ssl.HostnameVerifier getVerifyAllVerifierCom(){
		if( verifyAllVerifierCom == null){
			verifyAllVerifierCom = new com.sun.net.ssl.HostnameVerifier() {
				public boolean verify(String urlHostname, String certHostname) {
					// Passes only when the URL host equals the certificate host, ignoring case; a
					// null URL host always fails.
					return urlHostname != null && urlHostname.equalsIgnoreCase(certHostname);
				}
			};
		}
		return verifyAllVerifierCom;
	}


 
}
