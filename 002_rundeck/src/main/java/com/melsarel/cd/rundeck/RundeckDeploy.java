/*
 * Drives a Rundeck job page through Selenium. load_deploy opens the deploy job and stores the
 * driver and base URL in fields, which load_repo and load_tc_instance then reuse, so load_deploy
 * must run first on an instance. Each helper recovers from a failed pass the same way: refresh,
 * return to the job page if the URL no longer holds the job path, reopen the deploy job, and count
 * the attempt.
 */
package com.melsarel.cd.rundeck;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

public class RundeckDeploy {

    private WebDriver driver; // set by load_deploy
    String rundeck_URL = null;

    /**
     * Opens the second job button and stops once the job title reads "deploy"; otherwise refreshes
     * and retries up to attempts times, then throws. Zero or negative attempts never stop on count.
     */
    public void load_deploy(String serv_extension, int attempts, WebDriver new_driver, String url) throws Exception {
        int curr_attempt = 0;
        this.driver = new_driver;
        this.rundeck_URL = url;

        while (curr_attempt != attempts) {
            WebDriverWait deploy_wait = new WebDriverWait(driver, 20);
            // This wait sits outside the try, so a timeout escapes as the wait's own exception
            // instead of "Error while deploying".
            deploy_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[contains(@id, 'jobDisplayButtons')]")));

            List<WebElement> deploy_elems = driver.findElements(By.xpath("//*[contains(@id, 'jobDisplayButtons')]"));

            // Any failure inside this block ends the whole call at once, without using the
            // remaining attempts.
            try {
                // click deploy link:
                Actions deploy_action = new Actions(driver); // initialize action
                // With fewer than two matching elements, get(1) throws here and the catch turns it
                // into the generic error.
                deploy_action.moveToElement(deploy_elems.get(1)).click().perform();
                WebDriverWait deploy_env_wait = new WebDriverWait(driver, 20);
                deploy_env_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[contains(@id, 'environment_h') and contains(@class, 'optionvalues') ]")));
                WebDriverWait deploy_check_wait = new WebDriverWait(driver, 20);
                deploy_check_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[@id=\"jobInfo_\"]/a/span")));
                WebElement deploy_check_message = driver.findElement(By.xpath("//*[@id=\"jobInfo_\"]/a/span")); // name of the rundeck job
                // A title other than "deploy" is the only outcome that falls through to the
                // refresh and the next attempt.
                if (deploy_check_message.getText().equals("deploy")) {
                    return;
                }
            } catch (Exception e) {
                throw new Exception("Error while deploying");
            }

            driver.navigate().refresh();
            // A refresh can land somewhere other than the job, so the job URL is reloaded from the
            // stored base plus path.
            if (!driver.getCurrentUrl().contains(serv_extension)) {
                driver.get(rundeck_URL + serv_extension);
            }

            curr_attempt++;
        }
        throw new Exception("Error while deploying");
    }
    /**
     * Running out of attempts returns quietly with no repository chosen; this method never throws.
     */
    void load_repo(String serv_extension, int attempts, String default_repo) {
        int curr_attempt = 0;
        while (curr_attempt != attempts) {
            try {
                // select deploy repository
                WebDriverWait repo_wait = new WebDriverWait(driver, 20);
                repo_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[contains(@id, 'repository_h') and contains(@class, 'optionvalues')]")));

                WebElement repo = driver.findElement(By.xpath("//*[contains(@id, 'repository_h') and contains(@class, 'optionvalues')]"));
                // The select is looked up as a descendant of the repository container, not
                // anywhere on the page.
                Select repo_select = new Select(repo.findElement(By.xpath(".//*[contains(@id, '_sel') and contains(@class, 'optionvalues')]")));
                // If no option has this value, selectByValue throws and the pass is retried.
                repo_select.selectByValue(default_repo); // selects correct option for repo list
                break;
            }
            catch(Exception e) {
                driver.navigate().refresh();
                if (!driver.getCurrentUrl().contains(serv_extension)) {
                    driver.get(rundeck_URL + serv_extension);
                }
                // Recovery reopens the deploy job with up to 10 attempts of its own; its failure
                // is ignored and the outer count still advances.
                try {this.load_deploy(serv_extension,10, driver, rundeck_URL);} catch (Exception e2) {}
                curr_attempt++;
            }
        }
    }
    /**
     * Like load_repo, it gives up silently once the attempts are used up.
     */
    void load_tc_instance(String serv_extension, String dist, int attempts) {
        int curr_attempt = 0;
        while(curr_attempt != attempts) {
            try {
                String dist_split = dist.split("_")[0];
                // Example: "qa2_east" gives prefix "qa2", digits "2", index 1, the second option.
                // A prefix with no digits, or with a dot left in, makes parseInt throw on every
                // pass, so all attempts are spent on recovery.
                int index_dist = Integer.parseInt(dist_split.replaceAll("[^\\d.]", "")) - 1;
                // A digit 0 would give -1, so the index is clamped to the first option.
                if (index_dist < 0) index_dist = 0;
                // select deploy instance
                WebDriverWait tc_instance_wait = new WebDriverWait(driver, 20);
                tc_instance_wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath("//*[contains(@id, 'instance_h') and contains(@class, 'optionvalues')]")));
                WebElement tc_instance = driver.findElement(By.xpath("//*[contains(@id, 'instance_h') and contains(@class, 'optionvalues')]"));
                Select tc_instance_select = new Select(tc_instance);
                // An index past the last option throws and leads to another recovery pass.
                tc_instance_select.selectByIndex(index_dist); // selects correct option for instance list
                break;
            }
            catch(Exception e) {
                driver.navigate().refresh();
                if (!driver.getCurrentUrl().contains(serv_extension)) {
                    driver.get(rundeck_URL + serv_extension);
                }
                try {this.load_deploy(serv_extension,10, driver, rundeck_URL);} catch (Exception e3) {}
                curr_attempt++;
            }
        }
    }

}
