/*
 * Starts the load generator on its own thread when the config has a loadConfig object, then boots
 * Spring, so load begins while the server starts.
 */
package com.java.acme;

import org.json.simple.JSONObject;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application
{
	
  public static void main(String[] args) 
  {
    JSONObject loadConfig = (JSONObject)ConfigUtil.configJSON().get("loadConfig");

    if (loadConfig != null) {
      new Thread(() -> {
        LoadGenerator loadGenerator = new LoadGenerator(loadConfig);
        loadGenerator.startLoad();
      }).start();
    }

    SpringApplication.run(Application.class, args);
  }
}
