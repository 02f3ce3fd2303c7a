/*
 * Parses the six arguments, makes sure the driver binary and services.json are unpacked, looks up
 * the service's job path, then runs the deployment with the supplied WebDriver.
 */
package com.melsarel.cd.rundeck;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.WebDriver;

public class Driver {

    public static void main(String[] args, WebDriver driver) throws Exception {
        Arguments arg = new Arguments(args);
        // Throws before anything is unpacked when fewer than six arguments are given.
        List<String> p_args = arg.parse();
        arg.get_chromepath();
        String services_path = arg.get_services();
        Services pre_deploy_fetch = new Services(p_args, services_path);
        Map<String, String> service_extensions = pre_deploy_fetch.fetch_extensions();
        try {
            Rundeck deploy = new Rundeck(p_args, service_extensions);
            deploy.execute(driver);
        } catch (Exception e) {
            // Any deployment error is reported under this message, with the original as its cause.
            throw new Exception("Deployment failed", e);
        }
    }

}
