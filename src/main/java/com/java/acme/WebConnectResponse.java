/*
 * Holds the message and status code string returned by a web request.
 */
package com.java.acme;

public class WebConnectResponse
{
    public String message;
    public String statusCode;

    public WebConnectResponse(String myMessage, String myStatusCode) {
        this.message = myMessage;
        this.statusCode = myStatusCode;
    }
}
