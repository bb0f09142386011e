/*
 * Answers the root path with a fixed greeting and sends paths of one to four segments to a handler
 * driven by the config's btList. The handler logs the path and logs the singularity header on
 * checkout. It then either logs a fatal error on request or runs the simulated cart calls and
 * outbound HTTP requests of the first matching entry. Config is read through ConfigUtil on every
 * request, so the handler shares the cached JSON with the load generator and the port setup.
 */
package com.java.acme;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class JavaServicesController
{

  Logger logger = Logger.getLogger(JavaServicesController.class);

  /**
   * SimpleDateFormat is not thread-safe, so each thread handling requests on this controller gets
   * its own.
   */
  ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("hh:mm:ss"));

  @RequestMapping({"", "/"})
  public String home()
  {
    System.out.println("/");

    return "Hello from java-services:home()";
  }

  /**
   * Handles paths of one to four segments; the bare root is mapped to home.
   */
  @RequestMapping({"/*", "/*/*", "/*/*/*", "/*/*/*/*"})
  public String requestHandler(HttpServletRequest request)
  {
    String servletPath = request.getServletPath();

    System.out.println("");
    System.out.println(ConfigUtil.configJSON().get("serviceName") + " handling request: " + servletPath);

    if (servletPath.equals("/mycart/checkout")) {
      // Log the singularity header sent with checkout requests
      String singularityheader = request.getHeader("singularityheader");

      // Formats the time as hh:mm:ss, with 12-hour hours and no AM/PM marker.
      Date date = Calendar.getInstance().getTime();
      String strDate = dateFormat.get().format(date);

      if (singularityheader != null) {
        System.out.println(strDate + ": " + singularityheader);
      } else {
        System.out.println(strDate + ": " + "No singularity header");
      }
    }

    // A generateError header of exactly true logs a fatal message and skips every configured call;
    // the load generator sets this header.
    if (request.getHeader("generateError") != null && request.getHeader("generateError").equals("true")) {
      logger.fatal("Big Time Error");
    } else {
      JSONArray btList = (JSONArray)ConfigUtil.configJSON().get("btList");

      if (btList != null) {
        // Run the calls of the first BT whose methodName matches the request path
        for (JSONObject bt : (Iterable<JSONObject>) btList) {
          String methodName = (String)bt.get("methodName");

          boolean btFound = false;

          // {ALL} matches any path. {INT} becomes [0-9]+ and the whole path must match, so
          // /item/{INT} matches /item/42 but not /item/4a. Other names are compared ignoring case.
          if (methodName.equals("{ALL}")) {
            btFound = true;
          } else if (methodName.contains("{INT}")) {
            String regex = methodName.replace("{INT}", "[0-9]+");

            if (Pattern.matches(regex, servletPath)) {
              btFound = true;
            }
          } else  if (methodName.equalsIgnoreCase(servletPath)) {
            btFound = true;
          }

          if (btFound) {
            JSONArray methodCalls = (JSONArray)bt.get("methodCalls");

            if (methodCalls != null) {
              for (JSONObject methodCall : (Iterable<JSONObject>) methodCalls) {
                String callName = (String)methodCall.get("callName");

                if (callName.equals("checkout")) {
                  int minValue = Integer.parseInt(methodCall.get("minValue").toString());
                  int maxValue = Integer.parseInt(methodCall.get("maxValue").toString());

                  Random rand = new Random();
                  // nextInt needs a positive bound, so maxValue must exceed minValue; with 10 and
                  // 20 the total is 10 to 19.
                  int cartTotal = minValue + rand.nextInt(maxValue - minValue);

                  Cart cart = new Cart();
                  cart.checkout(cartTotal);
                } else if (callName.equals("getCart")) {
                  Cart cart = new Cart();
                  cart.getCart();
                } else if (callName.equals("addToCart")) {
                  int minValue = Integer.parseInt(methodCall.get("minValue").toString());
                  int maxValue = Integer.parseInt(methodCall.get("maxValue").toString());

                  Random rand = new Random();
                  int cartTotal = minValue + rand.nextInt(maxValue - minValue);

                  Cart cart = new Cart();
                  cart.addToCart(cartTotal);
                }
              }
            }

            JSONArray httpRequests = (JSONArray)bt.get("httpRequests");
            if (httpRequests != null) {
              for (JSONObject httpRequest : (Iterable<JSONObject>) httpRequests) {
                String callURL = (String)httpRequest.get("callURL");
                // An absent or empty callHost falls back to localhost.
                String callHost = "localhost";

                Object callHostObject = httpRequest.get("callHost");

                if (callHostObject != null && callHostObject.toString().length() > 0) {
                  callHost = callHostObject.toString();
                }

                // {ALL} forwards the incoming path, so /mycart/checkout calls the same path on the
                // target host.
                if (callURL.equals("{ALL}")) {
                  callURL = servletPath;
                }

                // The configured requests run in list order, after all the method calls.
                WebConnect webConnect = new WebConnect(callHost, (String)httpRequest.get("port"),
                  callURL, (String)ConfigUtil.configJSON().get("serviceName"));
                webConnect.makeWebRequest();
              }
            }

            // Stops at the first matching entry, so a later entry, even a later {ALL}, never runs
            // for this path.
            break;
          }
        }
      }
    }

    // The reply echoes the servlet path whether or not an entry matched.
    return "Hello from " + request.getServletPath();
  }
}
