/*
 * Stand-in for the Axis-generated com.sforce.soap.partner.SessionHeader of the Salesforce partner
 * API, which the served force-partner-api (WSC) holds only as SessionHeader_element. The
 * SoapBindingStub stand-in hands its session id on to the WSC PartnerConnection.
 */
package com.sforce.soap.partner;

public class SessionHeader {
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
