/* Stand-in for the SoapBindingStub of the Axis-generated SOAP partner API of Salesforce, which no
 * registry serves. It keeps what the caller sets the way the Axis stub takes it (the endpoint
 * property, the SessionHeader and CallOptions headers, the timeout) and hands each call on to the
 * served partner API, com.sforce.soap.partner.PartnerConnection, whose result types it returns. */
package com.sforce.soap.partner;

import java.rmi.RemoteException;

import javax.xml.rpc.Stub;

import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

public class SoapBindingStub {

    private String endpoint = Connector.END_POINT;
    private String sessionId;
    private String clientId;
    private int timeout;
    private PartnerConnection connection;

    /**
     * Only the endpoint address property is kept here, and any other property name is ignored,
     * unlike the Axis stub, which also stores other properties for its calls. Setting the endpoint
     * drops the open connection, so the next call reconnects.
     */
    public void _setProperty(String name, Object value) {
        if (Stub.ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
            endpoint = (String) value;
            connection = null;
        }
    }

    /**
     * The namespace and part name are ignored here, unlike the Axis stub, which sends the header
     * under them. Only a SessionHeader or CallOptions value is read; any other header value is
     * dropped.
     */
    public void setHeader(String namespace, String partName, Object headerValue) {
        if (headerValue instanceof SessionHeader) {
            sessionId = ((SessionHeader) headerValue).getSessionId();
        } else if (headerValue instanceof CallOptions) {
            clientId = ((CallOptions) headerValue).getClient();
        }
        connection = null;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
        connection = null;
    }

    public LoginResult login(String username, String password) throws ConnectionException {
        ConnectorConfig config = config();
        config.setAuthEndpoint(endpoint);
        config.setServiceEndpoint(endpoint);
        config.setManualLogin(true);
        return new PartnerConnection(config).login(username, password);
    }

    public DescribeGlobalResult describeGlobal() throws UnexpectedErrorFault, RemoteException {
        try {
            return connection().describeGlobal();
        } catch (UnexpectedErrorFault ex) {
            throw ex;
        } catch (ConnectionException ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    public DescribeSObjectResult describeSObject(String sObjectType) throws ConnectionException {
        return connection().describeSObject(sObjectType);
    }

    public QueryResult query(String queryString) throws ConnectionException {
        return connection().query(queryString);
    }

    public QueryResult queryMore(String queryLocator) throws ConnectionException {
        return connection().queryMore(queryLocator);
    }

    private ConnectorConfig config() {
        ConnectorConfig config = new ConnectorConfig();
        config.setCompression(true);
        if (timeout > 0) {
            config.setReadTimeout(timeout);
            config.setConnectionTimeout(timeout);
        }
        return config;
    }

    private PartnerConnection connection() throws ConnectionException {
        if (connection == null) {
            ConnectorConfig config = config();
            config.setServiceEndpoint(endpoint);
            config.setSessionId(sessionId);
            config.setManualLogin(true);
            connection = new PartnerConnection(config);
            if (clientId != null) {
                connection.setCallOptions(clientId, null);
            }
        }
        return connection;
    }
}
