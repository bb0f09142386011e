/*
 * Starts the application on the port fixed in its config and calls it over HTTP with WebConnect.
 * Each test then asserts on the lines the service printed to standard output. Most tests go
 * through get(), which fails on any status other than "200".
 */
package com.java.acme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Runs the service on the config's port and checks each job through its printed output.
 */
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ExtendWith(OutputCaptureExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class JavaServicesTest
{
  /**
   * Reads headerPairs as alternating name and value. An odd count throws when the last name has no
   * value.
   */
  private WebConnectResponse get(String path, String... headerPairs) {
    WebConnect webConnect = new WebConnect("localhost", (String)ConfigUtil.configJSON().get("port"), path, "test");
    for (int i = 0; i < headerPairs.length; i += 2) {
      webConnect.headers.put(headerPairs[i], headerPairs[i + 1]);
    }
    WebConnectResponse response = webConnect.makeWebRequest();
    assertEquals("200", response.statusCode);
    return response;
  }

  /**
   * At least one "cartTotal: N" must appear, and every match must fall in [minValue, maxValue).
   * For example, with 10 and 20, "cartTotal: 15" passes but "cartTotal: 20" fails.
   */
  private void assertCartTotals(String output, int minValue, int maxValue) {
    Matcher matcher = Pattern.compile("cartTotal: (\\d+)").matcher(output);
    assertTrue(matcher.find(), output);
    // A do-while loop is used so the match from the first find is checked before searching again.
    do {
      int cartTotal = Integer.parseInt(matcher.group(1));
      assertTrue(cartTotal >= minValue && cartTotal < maxValue, output);
    } while (matcher.find());
  }

  @Test
  public void homeAnswers() {
    assertEquals("Hello from java-services:home()", get("/").message);
  }

  @Test
  public void pathIsHandledAndSingularityHeaderPrinted(CapturedOutput output) {
    assertEquals("Hello from /a/b/c/d", get("/a/b/c/d").message);
    assertTrue(output.getOut().contains("java-services handling request: /a/b/c/d"));

    get("/mycart/checkout", "singularityheader", "gold");
    // The printed line shows the header's value after a colon.
    assertTrue(output.getOut().contains(": gold"));
    get("/mycart/checkout");
    assertTrue(output.getOut().contains(": No singularity header"));
  }

  @Test
  public void exactPathRunsItsCalls(CapturedOutput output) {
    get("/mycart/checkout");
    assertCartTotals(output.getOut(), 10, 20);
  }

  @Test
  public void intPathMatchesDigitsAndOtherPathsFallToAll(CapturedOutput output) {
    get("/item/42");
    assertFalse(output.getOut().contains("cartTotal"));
    get("/item/abc");
    assertCartTotals(output.getOut(), 30, 40);
  }

  @Test
  public void httpRequestsReachDownstreamPath(CapturedOutput output) {
    get("/mycart/checkout");
    // The downstream URL is expected on port 8080, whatever port the config gives.
    assertTrue(output.getOut().contains("java-services calling: http://localhost:8080/item/1"));
    assertTrue(output.getOut().contains("java-services handling request: /item/1"));
  }

  @Test
  public void generateErrorLogsAndRunsNoCalls(CapturedOutput output) {
    get("/mycart/checkout", "generateError", "true");
    assertTrue(output.getOut().contains("Big Time Error"));
    assertFalse(output.getOut().contains("cartTotal"));
    assertFalse(output.getOut().contains("handling request: /item/1"));
  }

  @Test
  public void webConnectToClosedPortFailsWithoutThrowing() throws Exception {
    int port;
    // Binding to port 0 gets a free port, which the try-with-resources block closes before the
    // call. The call goes straight to WebConnect, because get() would fail on the non-"200"
    // status.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    WebConnectResponse response = new WebConnect("localhost", "" + port, "/", "test").makeWebRequest();
    assertNotEquals("200", response.statusCode);
  }

  // Last, as the load keeps running for the rest of the run.
  @Test
  @Order(Integer.MAX_VALUE)
  public void loadGeneratorSendsRequestsWithHeaders(CapturedOutput output) throws Exception {
    JSONObject loadConfig = (JSONObject)ConfigUtil.configJSON().get("loadConfig");
    Thread thread = new Thread(() -> new LoadGenerator(loadConfig).startLoad());
    // As a daemon thread, the load does not keep the JVM alive after the tests end.
    thread.setDaemon(true);
    thread.start();

    // \R matches a line break, so the handling line must be followed right away by a line whose
    // value is gold or silver.
    Pattern handled = Pattern.compile("java-services handling request: /mycart/checkout\\R\\S+: (gold|silver)");
    // Polls every 100 ms, up to 300 times, so it waits about 30 seconds at most.
    for (int i = 0; i < 300 && !handled.matcher(output.getOut()).find(); i++) {
      Thread.sleep(100);
    }
    assertTrue(output.getOut().contains("loadGen calling: http://localhost:8080/mycart/checkout"));
    assertTrue(handled.matcher(output.getOut()).find(), output.getOut());
  }
}
