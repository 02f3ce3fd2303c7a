package com.melsarel.cd.rundeck;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Holds the raw command-line values and unpacks bundled resources (driver binary, service map)
 * into working-directory folders.
 */
public class Arguments {

    String[] args;
    List<String> parsed_args = new ArrayList<>();

    // username, password, service, dev_deploy_version, itest_deploy_version, environment

    Arguments(String[] args) {
        this.args = args;
    }

    /**
     * Requires at least six values; extra values beyond the sixth are ignored. Order fixed:
     * username, password, service, dev version, itest version, environment.
     */
    List<String> parse() throws Exception {
        List<String> result = new ArrayList<>();
        if (args.length < 6) throw new Exception("Incorrect parameters");
        String username = args[0];
        String password = args[1];
        String service = args[2];
        String dev_deploy_version = args[3];
        String itest_deploy_version = args[4];
        String environment = args[5];
        result.add(username);
        result.add(password);
        result.add(service);
        result.add(dev_deploy_version);
        result.add(itest_deploy_version);
        result.add(environment);
        this.parsed_args = result;
        return result;
    }

    /**
     * Picks the driver binary by OS, then copies it out of the classpath into ./Driver once; an
     * existing file is reused as is, even if stale.
     */
    String get_chromepath() {
        ClassLoader classLoader = getClass().getClassLoader();
        String file_name = "chrome64";
        if (SystemUtils.IS_OS_WINDOWS) file_name = "chromedriver.exe";
        URL resource = classLoader.getResource(file_name);
        File f = new File("Driver");
        if (!f.exists()) {f.mkdirs();}
        File chromeDriver = new File("Driver" + File.separator + file_name);
        if (!chromeDriver.exists()) {
            try {
                chromeDriver.createNewFile();
                // Executable bit is set for all users before copying; copyURLToFile writes into
                // the same file, so the bit is expected to carry over.
                chromeDriver.setExecutable(true, false);
            } catch (IOException e) { e.printStackTrace();}
            try {
                // If the resource is absent, resource is null and this copy throws; a copy that
                // fails with an IO error removes the placeholder, so the next run copies again.
                FileUtils.copyURLToFile(resource, chromeDriver);
            } catch (IOException e) {e.printStackTrace(); chromeDriver.delete();}
        }
        return chromeDriver.getAbsolutePath();
    }

    /**
     * Same unpack-once pattern as get_chromepath, for the service-to-job-path map in ./Services;
     * IO errors are swallowed silently, and a failed copy removes the placeholder.
     */
    String get_services() {
        ClassLoader classLoader = getClass().getClassLoader();
        String file_name = "services.json";
        URL resource = classLoader.getResource(file_name);
        File f = new File("Services");
        if (!f.exists()) {f.mkdirs();}
        File serviceJSON = new File("Services" + File.separator + file_name);
        if (!serviceJSON.exists()) {
            try {
                serviceJSON.createNewFile();
                serviceJSON.setExecutable(true, false);
            } catch (IOException e) {}
            try {
                FileUtils.copyURLToFile(resource, serviceJSON);
            } catch (IOException e) {serviceJSON.delete();}
        }
        return serviceJSON.getAbsolutePath();
    }
}
