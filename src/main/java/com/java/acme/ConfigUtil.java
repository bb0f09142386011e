/*
 * Loads the JSON config once and caches it in a static field that every caller shares. When
 * /sharedFiles/config exists, the file is that directory plus the CONFIG_FILE environment
 * variable; otherwise it is the configFile system property.
 */
package com.java.acme;

import java.io.File;
import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ConfigUtil
{
    private static JSONObject configJSON = null;
    
    public static JSONObject configJSON() {
        if (configJSON == null) {
            String configDir = "/sharedFiles/config";

            File dir = new File(configDir);

            String configFile = "";

            if (dir.exists()) {
                configFile = configDir + "/" + System.getenv("CONFIG_FILE");
            } else {
                configFile = System.getProperty("configFile");
            }

            try (FileReader reader = new FileReader(configFile)) {
                JSONParser parser = new JSONParser();

                // The cast needs the file's top level to be a JSON object; otherwise the
                // ClassCastException is caught below and rethrown.
                configJSON = (JSONObject) parser.parse(reader);
            } catch (Exception ex) {
                System.out.println(ex.toString());
                // A failed load leaves the cache null, so the next call tries again; this one throws.
                configJSON = null;
                throw new IllegalStateException("Could not load config file " + configFile, ex);
            }
        }

        return configJSON;
    }
}
