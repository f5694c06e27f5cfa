/*
 * Stand-in for the Axis-generated com.sforce.soap.partner.CallOptions of the Salesforce partner
 * API, which the served force-partner-api (WSC) holds only as CallOptions_element. The
 * SoapBindingStub stand-in hands its client id on to the WSC PartnerConnection.
 */
package com.sforce.soap.partner;

public class CallOptions {
	private String client;

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}
}
