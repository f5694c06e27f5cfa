/*
 * Stand-in for the Axis-generated com.sforce.soap.partner.SoapBindingStub of the Salesforce
 * partner API, which the served force-partner-api (WSC) does not hold. It keeps the endpoint,
 * timeout, session and client id set on it and passes each call on to the served WSC
 * PartnerConnection, which does the SOAP work; a failure of the connection comes back as the
 * RemoteException an Axis stub throws, or as the WSC fault it is.
 */
package com.sforce.soap.partner;

import java.rmi.RemoteException;

import com.sforce.soap.partner.fault.LoginFault;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

public class SoapBindingStub {
	private String endpoint;
	private int timeout;
	private String sessionId;
	private String client;
	private PartnerConnection connection;

	SoapBindingStub() {
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		connection = null;
	}

	/** Takes the endpoint address (javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY) of the calls. */
	public void _setProperty(String name, Object value) {
		if (javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
			endpoint = (String) value;
			connection = null;
		}
	}

	/** Takes the SessionHeader and CallOptions headers of the calls. */
	public void setHeader(String namespace, String partName, Object headerValue) {
		if (headerValue instanceof SessionHeader)
			sessionId = ((SessionHeader) headerValue).getSessionId();
		else if (headerValue instanceof CallOptions)
			client = ((CallOptions) headerValue).getClient();
		connection = null;
	}

	private PartnerConnection getConnection(String authEndpoint) throws RemoteException {
		if (connection == null) {
			ConnectorConfig config = new ConnectorConfig();
			config.setManualLogin(true);
			if (timeout > 0)
				config.setReadTimeout(timeout);
			if (authEndpoint != null)
				config.setAuthEndpoint(authEndpoint);
			if (endpoint != null)
				config.setServiceEndpoint(endpoint);
			if (sessionId != null)
				config.setSessionId(sessionId);
			try {
				connection = new PartnerConnection(config);
			} catch (ConnectionException ex) {
				throw new RemoteException(ex.getMessage(), ex);
			}
			if (client != null)
				connection.setCallOptions(client, null);
		}
		return connection;
	}

	private static RemoteException toRemote(ConnectionException ex) throws UnexpectedErrorFault {
		if (ex instanceof UnexpectedErrorFault)
			throw (UnexpectedErrorFault) ex;
		return new RemoteException(ex.getMessage(), ex);
	}

	public LoginResult login(String username, String password)
			throws RemoteException, UnexpectedErrorFault, LoginFault {
		try {
			return getConnection(endpoint != null ? endpoint : Connector.END_POINT).login(username, password);
		} catch (LoginFault ex) {
			throw ex;
		} catch (ConnectionException ex) {
			throw toRemote(ex);
		}
	}

	public QueryResult query(String queryString) throws RemoteException, UnexpectedErrorFault {
		try {
			return getConnection(null).query(queryString);
		} catch (ConnectionException ex) {
			throw toRemote(ex);
		}
	}

	public QueryResult queryMore(String queryLocator) throws RemoteException, UnexpectedErrorFault {
		try {
			return getConnection(null).queryMore(queryLocator);
		} catch (ConnectionException ex) {
			throw toRemote(ex);
		}
	}

	public DescribeGlobalResult describeGlobal() throws RemoteException, UnexpectedErrorFault {
		try {
			return getConnection(null).describeGlobal();
		} catch (ConnectionException ex) {
			throw toRemote(ex);
		}
	}

	public DescribeSObjectResult describeSObject(String sObjectType) throws RemoteException, UnexpectedErrorFault {
		try {
			return getConnection(null).describeSObject(sObjectType);
		} catch (ConnectionException ex) {
			throw toRemote(ex);
		}
	}
}
