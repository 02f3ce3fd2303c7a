package com.melsarel.cd.rundeck;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Data;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Automates one Rundeck deploy: log in, open the service job page, fill options, run. Lombok
 * generates accessors for all fields.
 */
@Data
public class Rundeck {

    private String username = "";
    private String password = "";
    private String chromepath = "";

    private String default_repo = "aws";
    private String main_URL = System.getProperty("rundeck.url", "https://rundeck.example") + "/user/login";
    private String rundeck_URL = System.getProperty("rundeck.url", "https://rundeck.example") + "/jobs?groupPath=ReleaseManagement/Controls/";

    private String version = "";
    private String service = "";
    private String environment = "";
    private Map<String, String> service_extensions = new HashMap<>(); // fetched service extension from json
    private Map<String, Boolean> failed_deploy_dists = new HashMap<>();
    private RundeckDeploy rd = new RundeckDeploy(); // initialize deploy framework

    public Rundeck(List<String> args, Map<String, String> service_extension) {
        this.username = args.get(0);
        this.password = args.get(1);
        this.service = args.get(2);
        // An empty dev version falls back to the itest version, e.g. args "", "1.4.2" deploys
        // "1.4.2".
        if (args.get(3).equals("")) this.version = args.get(4);
        else this.version = args.get(3);
        this.environment = args.get(5);
        this.service_extensions = service_extension;
        System.out.println("Get Property System1 :" + System.getProperty("webdriver.chrome.driver"));
    }

    void execute(WebDriver driver) throws Exception {
        try {
            System.out.println("Driver: " + driver);
            driver.get(main_URL);
            WebDriverWait wait = new WebDriverWait(driver, 30);
            wait.until(ExpectedConditions.urlToBe(main_URL));
            WebElement login = driver.findElement(By.id("login"));
            login.clear();
            login.sendKeys(username);
            WebElement pass = driver.findElement(By.id("password"));
            pass.clear();
            pass.sendKeys(password);
            driver.findElement(By.xpath("//*[@id=\"main\"]/div[2]/form/div[3]/span/input")).submit();
        } catch (Exception e) {throw new Exception("Failed to login, check credientials");}

        // Null if the service was missing from services.json.
        String service_extension = service_extensions.get(service);
        if (service_extension == null) throw new Exception("No job path for " + service + " in services.json");

        driver.navigate().refresh();
        driver.get(rundeck_URL + service_extension); // go to service rundeck page
        // load_deploy is repeated if the page ended on another service's path, e.g. after a
        // redirect following login.
        rd.load_deploy(service_extension, 5, driver, rundeck_URL);

        if (!driver.getCurrentUrl().contains(service_extension)) {
            driver.get(rundeck_URL + service_extension); // go to service rundeck page
            rd.load_deploy(service_extension, 5, driver, rundeck_URL);
        }

        int deploy_wait = 60 * 1000; // wait time in ms
        // Platform prefix from the environment, e.g. "dev2_east" gives "DEV"; used to filter
        // version options below.
        String env_platform = environment.split("_")[0].replaceAll("[^A-Za-z]", "").trim().toUpperCase();

        // environment select
        WebDriverWait env_wait = new WebDriverWait(driver, 20);
        env_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[contains(@id, 'environment_h') and contains(@class, 'optionvalues') ]")));

        // repository select (optional)
        if(!driver.findElements(By.xpath("//*[contains(@id, 'repository_h') and contains(@class, 'optionvalues')]")).isEmpty()) {rd.load_repo(service_extension, 5, default_repo);}
        // teamcity instance select (optional)
        if (!driver.findElements(By.xpath("//*[contains(@id, 'instance_h') and contains(@class, 'optionvalues')]")).isEmpty()) {rd.load_tc_instance(service_extension, environment, 5);}
        //version select

        // found after the helpers, since their retries reload the page
        WebElement env_element = driver.findElement(By.xpath("//*[contains(@id, 'environment_h') and contains(@class, 'optionvalues')]"));
        Select env_select = new Select(env_element); // environment select list
        env_select.selectByValue(environment); // selects correct option for version list by environment choice


        WebDriverWait version_wait = new WebDriverWait(driver, 30);
        version_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath( "//*[contains(@id, 'version_h') and contains(@class, 'optionvalues')]" )));
        Select vers;
        // When "_sel" lists exist, the last one on the page is taken as the version list.
        if(!driver.findElements(By.xpath("//*[contains(@id, '_sel') and contains(@class, 'optionvalues')]")).isEmpty()) {
            List<WebElement> all_sel_elements = driver.findElements(By.xpath("//*[contains(@id, '_sel') and contains(@class, 'optionvalues')]"));
            vers = new Select(all_sel_elements.get(all_sel_elements.size() - 1)); // version select list
        } else {vers = new Select(driver.findElement(By.xpath("//*[contains(@id, 'version_h') and contains(@class, 'optionvalues')]")));}



        List<WebElement> ver = vers.getOptions(); // version options list
        String deploy_v = "";

        // Keeps the last option whose text is the platform, any separator, then the version; if
        // none match, deploy_v stays "" and selection throws.
        for (WebElement new_ver : ver) {
            if (new_ver.getText().trim().matches("(?i:" + Pattern.quote(env_platform) + ")[^A-Za-z0-9]*" + Pattern.quote(version))) {
                deploy_v = new_ver.getText();
            }
        }
        vers.selectByVisibleText(deploy_v.trim()); // selects correct option for version list

        // click run button //*[@id="execFormRunButton"]
        WebDriverWait run_wait = new WebDriverWait(driver, 60);
        run_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath( "//*[contains(@id, 'execFormRunButton')]" )));

        try {
            driver.findElement(By.id("execFormRunButton")).click();
            Thread.sleep(1500);
            // A running execution blocks this one; after the wait run is clicked again on the
            // refused page, which keeps the chosen options.
            if (driver.findElement(By.id("error")).getText().contains("currently being executed")) {
                System.out.println(String.format("Deployment to another distribution pending... retyring in %d seconds", deploy_wait / 1000));
                Thread.sleep(deploy_wait);
                driver.findElement(By.id("execFormRunButton")).click();
            }
            driver.get(rundeck_URL + service_extension); // go to service rundeck page
            rd.load_deploy(service_extension,5, driver, rundeck_URL);
        } catch (Exception X) {
            driver.get(rundeck_URL + service_extension); // go to service rundeck page
            rd.load_deploy(service_extension,5, driver, rundeck_URL);
        }
        driver.close();
        driver.quit();
    }
}
