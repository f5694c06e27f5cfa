/* Stand-in for the CallOptions bean of the Axis-generated SOAP partner API of Salesforce, which
 * no registry serves; SoapBindingStub hands the client id on to the served partner API. */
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
