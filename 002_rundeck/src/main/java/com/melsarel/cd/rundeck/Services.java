/*
 * Reads the JSON map from service name to job path in the file given at construction. It returns a
 * one-entry map for the service taken from the third argument. The one-argument constructor leaves
 * the service as "".
 */
package com.melsarel.cd.rundeck;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Services {
    String json_file = "";
    String service = "";

    Services(List<String> args, String file_name) {
        this.json_file = file_name;
        this.service = args.get(2);
    }

    Services(String file_name) {
        this.json_file = file_name;
    }


    Map<String, String> fetch_extensions() throws Exception {
        Map<String, String> result = new HashMap<>();
        // A service missing from the file maps to null, which Rundeck then rejects.
        result.put(service, this.get_extension(service));
        return result;
    }

    String get_extension(String service) throws Exception {
        JSONParser parser = new JSONParser();
        try (FileReader reader = new FileReader(this.json_file)) {
            JSONObject jsonObject = (JSONObject) parser.parse(reader);
            return (String) jsonObject.get(service);
        } catch (Exception X) {
            X.printStackTrace();
            // Read, parse and cast failures are printed, then rethrown with the original as the
            // cause.
            throw new Exception(X);
        }
    }

}
