/*
 * Stand-in for the Axis-generated com.sforce.soap.partner.SforceServiceLocator of the Salesforce
 * partner API, which the served force-partner-api (WSC) does not hold. It hands out a
 * SoapBindingStub that passes each call on to the served WSC PartnerConnection.
 */
package com.sforce.soap.partner;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

public class SforceServiceLocator extends org.apache.axis.client.Service {
	static final String NAMESPACE = "urn:partner.soap.sforce.com";

	public QName getServiceName() {
		return new QName(NAMESPACE, "SforceService");
	}

	public SoapBindingStub getSoap() throws ServiceException {
		return new SoapBindingStub();
	}
}
