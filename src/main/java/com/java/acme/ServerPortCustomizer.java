/*
 * Sets the embedded server's port from the config's port value, which must be a JSON string
 * holding an integer; Spring applies this customizer while it creates the web server.
 */
package com.java.acme;

import org.springframework.boot.web.server.ConfigurableWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.stereotype.Component;

@Component
public class ServerPortCustomizer implements WebServerFactoryCustomizer<ConfigurableWebServerFactory> {
  @Override
  public void customize(ConfigurableWebServerFactory factory) {
    String port = (String)ConfigUtil.configJSON().get("port");

    int portNumber = Integer.parseInt(port);

    System.out.println("portNumber: " + portNumber);

    factory.setPort(portNumber);
  }
}
