/* Stand-in for the SessionHeader bean of the Axis-generated SOAP partner API of Salesforce, which
 * no registry serves; SoapBindingStub hands the session id on to the served partner API. */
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
