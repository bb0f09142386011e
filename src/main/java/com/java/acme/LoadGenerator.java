/*
 * Sends continuous traffic to local ports from the loadConfig btList. After a ten-second start
 * delay it loops forever in ticks of sleepTime. On each tick every entry fires with a chance set
 * by its CPM; a firing request gets a random number in place of {INT}, may ask for an error, and
 * carries headers picked at random from pipe-separated lists. Until some request first returns
 * 200, each failed request adds a five-second pause.
 */
package com.java.acme;

import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LoadGenerator
{
    private JSONObject loadConfigJSON = null;

    public LoadGenerator(JSONObject loadConfig) {
        loadConfigJSON = loadConfig;
    }

    public void startLoad() {
        int sleepTime = 100;
        boolean serversReady = false;

        if (loadConfigJSON != null) {
            // Gives the server, started just after this thread, time to come up before the first
            // request.
            wait(10000);

            JSONArray btList = (JSONArray)loadConfigJSON.get("btList");
            
            while (true) {
                for (JSONObject bt : (Iterable<JSONObject>) btList) {
                    String callURL = (String)bt.get("callURL");
                    int callsPerMinute = Integer.parseInt(bt.get("CPM").toString());

                    // Turns CPM into a percentage per tick. There are 1000/sleepTime ticks per
                    // second, so with 100 ms and a CPM of 60 the result is 100*1/10 = 10. A CPM of
                    // 600 or more fires on every tick.
                    double probability = 100.0*(callsPerMinute/60.0)/(1000.0/sleepTime);
                    
                    Random rand = new Random(); 
                    int randomInt = rand.nextInt(100);
                    
                    // The draw is 0 to 99, so a probability of 0 never fires.
                    if(randomInt < probability) {
                        boolean generateError = false;

                        if(callURL.contains("{INT}")) {
                            Random rand2 = new Random();

                            // Values run from 0 to 99999.
                            int randomInt2 = rand2.nextInt(100000);
                            // callURL is read from bt again on every pass, so each request gets
                            // a new number.
                            callURL = callURL.replace("{INT}", "" + randomInt2);
                        }

                        if (bt.get("ErrorRate") != null) {
                            int errorRate = Integer.parseInt(bt.get("ErrorRate").toString());

                            Random rand3 = new Random();
                            int randomInt3 = rand3.nextInt(100);

                            // The draw is 0 to 99, so an ErrorRate of 0 gives no errors.
                            if(randomInt3 < errorRate) {
                                generateError = true;
                            }
                        }

                        WebConnect webConnect = new WebConnect("localhost", (String)bt.get("port"), callURL, "loadGen");

                        if (generateError) {
                            webConnect.headers.put("generateError", "true");
                        }

                        JSONObject headers = (JSONObject)bt.get("headers");
                        
                        if (headers != null) {
                            for (Object key : headers.keySet()) {
                                String headerKey = (String)key;
                                String headerValueList = (String)headers.get(headerKey);
                                // A value such as a|b|c sends one of the three, picked at random
                                // for this request; a value with no pipe is sent as it is.
                                String[] valueList = headerValueList.split("\\|");
                                Random rand4 = new Random();
                                webConnect.headers.put(headerKey, valueList[rand4.nextInt(valueList.length)]);
                            }
                        }

                        WebConnectResponse webConnectResponse = webConnect.makeWebRequest();

                        // serversReady becomes true after the first 200 and is never reset, so
                        // later failures add no pause.
                        if (webConnectResponse.statusCode.equals("200")) {
                            serversReady = true;
                        } else {
                            if (!serversReady) {
                                wait(5000);
                            }
                        }
                    }
                }

                // Each tick waits sleepTime after a full pass, on top of the time its requests
                // took.
                wait(sleepTime);
            }
        } 
        // Reached only when the config is null, since the loop above never exits.
        System.out.println("No confilgFile found");
    }

    private void wait(int waitMS) {
        try {
            Thread.sleep(waitMS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
