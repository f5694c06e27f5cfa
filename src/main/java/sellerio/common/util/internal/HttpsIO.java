/*
 * Opens HTTPS connections and reads their content, sending runtimes whose java.version starts with
 * 1.0 to 1.3 to HttpsIOCom. On other runtimes each call first runs trustAll, which installs a
 * socket factory as the JVM-wide default for HttpsURLConnection. That factory comes from an
 * SSLContext built with the default key and trust managers. Each call then sets the verifier from
 * getVerifyAllVerifier on the connection. The factory and verifier live in static fields that init
 * fills lazily and that every caller shares.
 */
package sellerio.common.util.internal;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import javax.net.ssl.SSLSocketFactory;

public class HttpsIO {

  protected static SSLSocketFactory trustAllFactory;
  protected static HostnameVerifier verifyAllVerifier;

  /**
   * All methods are static; creating an instance only reruns init, which replaces the shared
   * factory and verifier.
   */
  public HttpsIO() throws NoSuchAlgorithmException, KeyManagementException {
    init();
  }

  private static void init() throws NoSuchAlgorithmException, KeyManagementException {

    // Null key and trust managers make the context use the platform defaults.
    SSLContext sc = SSLContext.getInstance("SSL");
    sc.init(null, null, new SecureRandom());
    trustAllFactory = sc.getSocketFactory();
    verifyAllVerifier = getVerifyAllVerifier();
  }

  /**
   * The URL must use https, because the connection is cast to HttpsURLConnection, and that cast
   * fails for other protocols.
   */
  public static URLConnection openHttpsConnection(URL url) throws NoSuchAlgorithmException, KeyManagementException, IOException {
    String version = System.getProperty("java.version").trim();
    if (version.startsWith("1.0") || version.startsWith("1.1") || version.startsWith("1.2") || version.startsWith("1.3")) {
      return HttpsIOCom.openHttpsConnection(url);
    } else {
      // The changed default factory applies to every HttpsURLConnection opened afterwards in the
      // JVM, not only to this one.
      trustAll();
      URLConnection conn = url.openConnection();
      ((HttpsURLConnection)conn).setHostnameVerifier(getVerifyAllVerifier());
      return conn;
    }
  }

  /**
   * Applies the shared default factory and verifier to a connection the caller has already
   * created, then opens its output stream.
   */
  public static OutputStream getOutputStream(HttpsURLConnection conn) throws NoSuchAlgorithmException, KeyManagementException, IOException {
    trustAll();
    conn.setHostnameVerifier(getVerifyAllVerifier());
    return conn.getOutputStream();
  }

  public static InputStream getInputStream(HttpsURLConnection conn) throws NoSuchAlgorithmException, KeyManagementException, IOException {
    trustAll();
    conn.setHostnameVerifier(getVerifyAllVerifier());
    return conn.getInputStream();
  }

  public static byte[] getBytes(String url) throws NoSuchAlgorithmException, KeyManagementException, IOException {
    URL myUrl = new URL(url);
    return getBytes(myUrl);
  }

  public static byte[] getBytes(URL url) throws NoSuchAlgorithmException, KeyManagementException, IOException {
    // Reads four bytes at a time and appends them to data, which grows by doubling.
    BufferedInputStream in = new BufferedInputStream(getHttpsInputStream(url));
    byte data[] = new byte[1024];
    byte buf[] = new byte[4];
    int freeData = 0;
    int bytesRead;
    while ( (bytesRead = in.read(buf, 0, buf.length)) != -1) {
      // Growth happens when the next chunk would reach the end: 1020 stored plus 4 read gives 1024
      // >= 1024, so data grows to 2048; one doubling is always enough, since a chunk holds at most
      // 4 bytes.
      if (freeData + bytesRead >= data.length) {
        // increase the size of data[] by factor 2
        byte temp[] = new byte[data.length * 2];
        System.arraycopy(data, 0, temp, 0, freeData);
        data = temp;
      } //if
      System.arraycopy(buf, 0, data, freeData, bytesRead);
      freeData += bytesRead;
    } //while
    // Because the buffer grows before it can fill exactly, this branch is taken for every result,
    // and an empty response gives an empty array.
    if (freeData < data.length) {
      // resize to correct size
      byte result[] = new byte[freeData];
      System.arraycopy(data, 0, result, 0, freeData);
      return result;
    } else {
      return data;
    } //else
  } //getBytes() : byte[]

  public static InputStream getHttpsInputStream(String url) throws NoSuchAlgorithmException, KeyManagementException, IOException {
    URL myUrl = new URL(url);
    return getHttpsInputStream(myUrl);
  }

  public static InputStream getHttpsInputStream(URL url) throws NoSuchAlgorithmException, KeyManagementException, IOException {

    String version = System.getProperty("java.version").trim();
    if (version.startsWith("1.0") || version.startsWith("1.1") || version.startsWith("1.2") || version.startsWith("1.3")) {
      return HttpsIOCom.getHttpsInputStream(url);
    } else {
      trustAll();
      URLConnection conn = url.openConnection();
      ((HttpsURLConnection)conn).setHostnameVerifier(getVerifyAllVerifier());
      return conn.getInputStream();
    }

  }

  protected static void trustAll() throws NoSuchAlgorithmException, KeyManagementException {
    // init runs here lazily when no instance has been created yet.
    if (trustAllFactory==null) init();
    try {
      // Use the socket factory of this class
      HttpsURLConnection.setDefaultSSLSocketFactory(trustAllFactory);
    } catch (SecurityException ex) {
      // no rights to change default socket factory
    }
  }

  public static HostnameVerifier getVerifyAllVerifier() {
    // Falls back to the platform's default verifier and caches it, so later calls return the same
    // object.
    if (verifyAllVerifier==null) {
      verifyAllVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }
    return verifyAllVerifier;
  }
    
}
