package com.java.acme;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a GET request with the given headers to http://host:port + url.
 */
public class WebConnect
{
    private static final HttpClient httpClient = HttpClient.newHttpClient();

    /**
     * Fill this before calling makeWebRequest, because its entries are read only while the request
     * is being built.
     */
    public Map<String, String> headers = new HashMap<String, String>();

    private String host;
    private String port;
    private String url;
    private String serviceName;

    public WebConnect(String myHost, String myPort, String myUrl, String myServiceName) {
        this.host = myHost;
        this.port = myPort;
        this.url = myUrl;
        this.serviceName = myServiceName;
    }

    /**
     * Never throws: a failed call returns the error as message and "0" as statusCode.
     */
    public WebConnectResponse makeWebRequest() {
        String callURL = "http://" + host + ":" + port + url;

        System.out.println(serviceName + " calling: " + callURL);

        try {
            // URI.create throws on a malformed URL, and that is caught below, so a bad host or
            // port also yields "0".
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(callURL)).GET();

            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }

            HttpResponse<String> response = httpClient.send(builder.build(),
                HttpResponse.BodyHandlers.ofString());

            // The int status is turned into text, so 200 becomes "200".
            return new WebConnectResponse(response.body(), "" + response.statusCode());
        } catch (Exception ex) {
            System.out.println(ex.toString());

            return new WebConnectResponse(ex.toString(), "0");
        }
    }
}
