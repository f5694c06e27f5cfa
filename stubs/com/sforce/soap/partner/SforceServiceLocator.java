/* Stand-in for the SforceServiceLocator of the Axis-generated SOAP partner API of Salesforce,
 * which no registry serves: an Axis service whose port is a SoapBindingStub (itself handing on to
 * the served partner API, com.sforce.soap.partner.PartnerConnection). */
package com.sforce.soap.partner;

import javax.xml.namespace.QName;

import org.apache.axis.client.Service;

public class SforceServiceLocator extends Service {

    private static final long serialVersionUID = 1L;

    private static final QName SERVICE_NAME = new QName("urn:partner.soap.sforce.com", "SforceService");

    public SoapBindingStub getSoap() {
        return new SoapBindingStub();
    }

    @Override
    public QName getServiceName() {
        return SERVICE_NAME;
    }
}
