/*
 * Keeps live SalesForceConnection objects in one map, keyed by a string made from the three lookup
 * arguments. Credential keys and session keys use different separators, so the two kinds stay
 * apart. Each constructor starts a daemon thread that clears the whole map every hour; entries are
 * then rebuilt on the next request instead of living forever.
 */
package sellerio.common.util.internal;

import java.util.HashMap;

public class SalesForceConnectionPool {
    
    /**
     * Raw map from composite key to connection; it is public, so other code can read or change it
     * directly.
     */
    public HashMap pool = new HashMap();
    
    public SalesForceConnectionPool() {
        new CleanUpThread().start();
    }

    public SalesForceConnection getSalesForceConnection(
            String username, String password, String clientId) {        
        return (SalesForceConnection)
            pool.get(username + "#*#*#" + password + "#*#*#" + clientId);
    }
    
    public SalesForceConnection getSalesForceConnection2(
            String serverUrl, String sessionId, String clientId) {        
        return (SalesForceConnection)
            pool.get(serverUrl + "#!#!#!#!#" + sessionId + "#!#!#!#!#" + clientId);
    }
    
    public void putSalesForceConnection(
            String username, String password, String clientId,
            SalesForceConnection connection) {
        pool.put(
            username + "#*#*#" + password + "#*#*#" + clientId, connection);
    }
    
    public void putSalesForceConnection2(
            String serverUrl, String sessionId, String clientId,
            SalesForceConnection connection) {        
        pool.put(
            serverUrl + "#!#!#!#!#" + sessionId + "#!#!#!#!#" + clientId, connection);
    }
    
    private class CleanUpThread extends Thread {
        public CleanUpThread() {
            // A daemon thread, so the endless loop does not keep the JVM running.
            setDaemon(true);
        }
        public void run() {
            while(true) {
                try {
                    // 3600000 ms is one hour; an interrupt only ends the wait early, and the map
                    // is then cleared at once.
                    sleep(3600000);
                } catch (InterruptedException ignored) {                    
                }
                pool.clear();
            }
        }
    }

}
