/*
 * Wraps a Salesforce partner API SOAP binding and caches metadata, so callers can list objects and
 * fields, get column data types and follow dotted relationship paths to the object where they end.
 * The static factories first look in a shared SalesForceConnectionPool, keyed either by
 * credentials or by server URL and session id. They build and store a new connection only when the
 * pool has none. A connection is made either by logging in with a username and password or by
 * attaching an existing session directly to a new binding. The global describe and each per-object
 * describe are fetched lazily on first use and then reused.
 */
package sellerio.common.util.internal;

import com.sforce.soap.partner.CallOptions;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.SessionHeader;
import com.sforce.soap.partner.SforceServiceLocator;
import com.sforce.soap.partner.SoapBindingStub;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.LoginFault;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

import sellerio.common.paramquery.SalesForceQueryParser;

public class SalesForceConnection {
    
    /**
     * Shared by every caller of the static factories; the pool's own daemon thread empties it each
     * hour, after which the next request builds a fresh connection.
     */
    private static SalesForceConnectionPool pool = 
        new SalesForceConnectionPool();
    
    /**
     * Set during construction and given its endpoint, session header and optional client id header
     * before any describe call goes through it.
     */
    private SoapBindingStub binding; 
    
    /**
     * Null until the first describeGlobal call; after that it holds that one global describe for
     * reuse.
     */
    private DescribeGlobalResult describeGlobal = null;
    
    /**
     * Raw map from object name (String) to DescribeSObjectResult; an entry is added on the first
     * request for a name and never removed.
     */
    private HashMap tableDescriptionCache =new HashMap();
    
    /**
     * Synchronized on the class, so two callers with the same credentials cannot both miss the
     * pool and both log in. A null clientId becomes the text "null" in the key, so calls without a
     * client id share one entry.
     */
    public static synchronized SalesForceConnection getSalesForceConnection(
            String username, String password, String clientId) throws Exception {
        SalesForceConnection c = 
            pool.getSalesForceConnection(username, password, clientId);
        if(c != null)
            return c;
            
        // Login runs inside the constructor; if it throws, nothing is stored in the pool and the
        // exception reaches the caller.
        c = new SalesForceConnection(username, password, clientId);
        pool.putSalesForceConnection(username, password, clientId, c);
        return c;
    }
    
    /**
     * Same look-up-or-create flow as the credential variant, but no login happens: the server URL
     * and session id are placed directly on a new binding.
     */
    public static synchronized SalesForceConnection getSalesForceConnection2(
            String serverUrl, String sessionId, String clientId) throws Exception {
        SalesForceConnection c = 
            pool.getSalesForceConnection2(serverUrl, sessionId, clientId);
        if(c != null)
            return c;
            
        // A null stub makes the constructor create its own binding with the 60 second timeout.
        c = new SalesForceConnection(null, serverUrl, sessionId, clientId);
        pool.putSalesForceConnection2(serverUrl, sessionId, clientId, c);
        return c;
    }
    
    private SalesForceConnection(String username, String password, String clientId) 
    throws Exception {
        login(username, password, clientId);
    }
    
    /**
     * A given soapBindingStub is reused as it is, so its timeout is not changed here; only its
     * endpoint and headers are overwritten.
     */
    private SalesForceConnection(SoapBindingStub soapBindingStub,
            String serverUrl, String sessionId, String clientId) 
    throws Exception {
        // This locator turns on gzip for each call it creates; its service namespace is also used
        // for the header names below.
        CompressedSforceServiceLocator serviceLocator = 
            new CompressedSforceServiceLocator();
        
        if(soapBindingStub == null) {
            this.binding = serviceLocator.getSoap();
            // 60000 ms, the same timeout that login sets.
            this.binding.setTimeout(60000);
        } else
            this.binding = soapBindingStub;
        
            
        // Sends later calls to the server URL that the session belongs to.
        binding._setProperty (
            javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, 
            serverUrl);
        SessionHeader sh = new SessionHeader();
        sh.setSessionId(sessionId);
        binding.setHeader(
                serviceLocator.getServiceName().getNamespaceURI(),
                "SessionHeader", 
                sh
        );
            
        // Without a client id, no CallOptions header is sent.
        if(clientId != null) {                
            CallOptions co = new CallOptions();
            co.setClient(clientId);
            binding.setHeader(
                    serviceLocator.getServiceName().getNamespaceURI(),
                    "CallOptions", co);       
        }            
    }
    
    /**
     * Names come back in the order the global describe lists them; the first call makes that
     * remote describe, and later calls reuse it.
     */
    public String[] getTableNames() throws Exception {
        DescribeGlobalSObjectResult[] sObjects = 
            describeGlobal().getSobjects();
        String[] result = new String[sObjects.length];
        for(int i=0; i<result.length; i++)
            result[i] = sObjects[i].getName();
        return result;
    }
    
    /**
     * Any exception from the remote describe for tableName propagates unchanged.
     */
    public String[] getFieldNames(String tableName) throws Exception {
        Field[] fields = 
            getTableDescription(tableName).getFields();
        String[] result = new String[fields.length];
        for(int i=0; i<fields.length; i++)
            result[i] = fields[i].getName();
        return result;
    }
    
    /**
     * Synchronized so that concurrent lookups of one name do not both call describeSObject. If the
     * describe throws, nothing is stored and the next call tries again.
     */
    synchronized DescribeSObjectResult getTableDescription(String tableName) 
    throws Exception {
        if(!tableDescriptionCache.containsKey(tableName))
            tableDescriptionCache.put(
                    tableName, binding.describeSObject(tableName));
        
        return (DescribeSObjectResult)tableDescriptionCache.get(tableName);
    }
    
    /**
     * An aggregated column returns -1 without any lookup. Otherwise only the part after the last
     * dot is searched, so for "Owner.Name" the field "Name" is looked up in realTableName, which
     * must already be the resolved object, for instance from getRealTableName.
     */
    public int getColumnDataType(String realTableName, String columnName) 
    throws Exception {
        if(SalesForceQueryParser.isAggregatedColumn(columnName)) return -1;
        int lastDot = columnName.lastIndexOf('.');
        String column;
        if(lastDot > -1)
            column = columnName.substring(lastDot+1);
        else
            column = columnName;
        Field field = getField(realTableName, column);
        if(field == null)
            throw new Exception("Field '" + column + 
                    "' not found in the '" + 
                    realTableName + "' table");
        // The query parser maps the string form of the field type to the int code returned.
        return SalesForceQueryParser.mapDataType(field.getType().toString());
    }
    
    /**
     * Follows a dotted path one segment at a time, recursing with the referenced object and the
     * rest of the path, and returns the object that holds the last segment. A path with no dot
     * returns tableName unchanged. For example, "Owner.Name" on a table looks up "OwnerId"; if
     * that field references a single object, the call recurses with that object and "Name", which
     * has no dot and so returns that object.
     */
    public String getRealTableName(String tableName, String columnName) 
    throws Exception {
        // The aggregation is removed first, so the dots that are counted belong only to the path.
        columnName = SalesForceQueryParser.removeAggregation(columnName);
        
        int firstDot = columnName.indexOf('.');
        if(firstDot < 0)
            return tableName;
        
        String fieldName = columnName.substring(0, firstDot);
        // A custom relationship such as "Foo__r" becomes its field "Foo__c" by replacing the final
        // letter; any other name gets "Id" appended, so "Owner" becomes "OwnerId".
        if(fieldName.endsWith("__r"))
            fieldName = fieldName.substring(0, fieldName.length()-1) + "c";
        else
            fieldName += "Id";
        
        Field field = getField(tableName, fieldName);
        if(field == null) {
            // Retries the derived name with "__r" appended before failing.
            field = getField(tableName, fieldName + "__r");
            if(field == null)
                throw new Exception("Reference to '" + fieldName + 
                        "' not found in the '" + 
                        tableName + "' table");
        }
        // Only a field that references exactly one object can be followed; a field with no target
        // or with several targets ends in an exception.
        String[] references = field.getReferenceTo();
        if(references == null || references.length == 0)
            throw new Exception("Field '" + fieldName + 
                    "' of table '" + 
                    tableName + "' is not reference");
        if(references.length > 1)
            throw new UnsupportedOperationException(
                    "Cannot handle multi-reference field");
        
        return getRealTableName(
                    references[0],
                    columnName.substring(firstDot+1));
    }
    
    public SoapBindingStub getBinding() {
        return binding;
    }
    
    /**
     * Linear scan of the cached field list with an exact, case-sensitive name match; returns null
     * instead of throwing when the field is absent.
     */
    Field getField(String tableName, String fieldName) 
    throws Exception {
        Field[] fields = 
            getTableDescription(tableName).getFields();
        for(Field field : fields)
            if(field.getName().equals(fieldName))
                return field;
        return null;
    } 
    
    /**
     * One remote call per connection when it succeeds; if the call throws, the field stays null
     * and the next use tries again.
     */
    private DescribeGlobalResult describeGlobal() 
    throws UnexpectedErrorFault, RemoteException {
        if(describeGlobal == null) 
            describeGlobal = binding.describeGlobal();
        return describeGlobal;
    }
    
    /**
     * Creates a fresh binding and logs in, then points the binding at the server URL from the
     * login result and attaches the returned session id, so every later call uses that session.
     */
    private void login(String userName, String password, String clientId) 
    throws Exception {
        CompressedSforceServiceLocator serviceLocator = 
            new CompressedSforceServiceLocator();
        binding = serviceLocator.getSoap();
        binding.setTimeout(60000);
        LoginResult loginResult;
        try {
            loginResult = binding.login(userName, password);
        } catch (LoginFault ex) {
            ExceptionCode exCode = ex.getExceptionCode();
            // Each of these fault codes produces the same localized credentials message and drops
            // the fault's own text; any other code keeps the message and the cause.
            if (exCode == ExceptionCode.FUNCTIONALITY_NOT_ENABLED 
                    || exCode == ExceptionCode.INVALID_CLIENT
                    || exCode == ExceptionCode.INVALID_LOGIN
                    || exCode == ExceptionCode.LOGIN_DURING_RESTRICTED_DOMAIN
                    || exCode == ExceptionCode.LOGIN_DURING_RESTRICTED_TIME
                    || exCode == ExceptionCode.ORG_LOCKED
                    || exCode == ExceptionCode.PASSWORD_LOCKOUT
                    || exCode == ExceptionCode.SERVER_UNAVAILABLE
                    || exCode == ExceptionCode.TRIAL_EXPIRED 
                    || exCode == ExceptionCode.UNSUPPORTED_CLIENT) {
                
                throw new Exception(LanguageEncoder.getText(
                    "Please be sure that you have a valid username and password."));
            } else {
                throw new Exception(LanguageEncoder.getText(
                    "An unexpected error has occurred.") + ex.getMessage(), ex);
            }
        } catch (Exception ex) {
            // Any failure that is not a login fault is printed and then rethrown with the
            // localized generic message followed by its own message.
            ex.printStackTrace();
            throw new Exception(LanguageEncoder.getText(
                    "An unexpected error has occurred.") + ex.getMessage(), ex);
        }
        // A login that succeeds but reports an expired password still fails here, before any
        // header is set.
        if (loginResult.isPasswordExpired()) 
            throw new Exception("Your password has expired.");
        binding._setProperty (
            javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, 
            loginResult.getServerUrl());
        
        SessionHeader sh = new SessionHeader();
        sh.setSessionId(loginResult.getSessionId());
        binding.setHeader(
                serviceLocator.getServiceName().getNamespaceURI(),
                "SessionHeader", 
                sh
        );
        
        if(clientId != null) {                
            CallOptions co = new CallOptions();
            co.setClient(clientId);
            binding.setHeader(
                    serviceLocator.getServiceName().getNamespaceURI(),
                    "CallOptions", co);        
        }            
    }
    
    /**
     * Tells the transport to accept gzip responses and to gzip requests on each call this locator
     * creates.
     */
    private class CompressedSforceServiceLocator extends SforceServiceLocator {        
        public Call createCall() throws ServiceException {
            Call call = super.createCall();
            call.setProperty("transport.http.acceptGzip", Boolean.TRUE);
            call.setProperty("transport.http.gzipRequest", Boolean.TRUE);
            return call;
        }
    }

}
