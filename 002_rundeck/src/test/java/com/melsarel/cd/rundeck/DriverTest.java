/*
 * Runs Driver.main end to end against a RundeckStandIn server in the same JVM and a headless
 * Chrome, then compares the execution lines the server recorded with the expected ones. The server
 * starts once for the class and stays up until every test has run.
 */
package com.melsarel.cd.rundeck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import stubs.rundeck.RundeckStandIn;

class DriverTest {

    static RundeckStandIn rundeck;

    @BeforeAll
    static void startRundeck() throws Exception {
        // Port 0 lets the OS pick a free port; 30 busy seconds make a second run of the same group
        // and job within 30 s come back refused.
        rundeck = new RundeckStandIn(0, 30);
        System.setProperty("rundeck.url", "http://localhost:" + rundeck.port());
    }

    @BeforeEach
    void clearExecutions() {
        // Only the execution list is cleared, not the server's last-run times, so each test uses
        // its own group to keep clear of another test's busy window.
        rundeck.executions.clear();
    }

    @AfterAll
    static void stopRundeck() {
        rundeck.stop();
    }

    static ChromeDriver chrome() {
        return new ChromeDriver(new ChromeOptions().addArguments("--headless", "--no-sandbox"));
    }

    @Test
    void deploysWithRepositoryInstanceAndExactVersion() throws Exception {
        Driver.main(new String[] {"deployer", "deploy-pass", "order-service", "1.4.2", "", "dev2_east"}, chrome());

        assertEquals(List.of("user=deployer group=OrderService job=deploy environment=dev2_east repository=aws instance=tc2 version=DEV-1.4.2"),
                rundeck.executions);
    }

    @Test
    void selectsTheEnvironmentAfterTheRepositoryRetriesReloadThePage() throws Exception {
        Driver.main(new String[] {"deployer", "deploy-pass", "payment-service", "1.4.2", "", "dev2_east"}, chrome());

        assertEquals(List.of("user=deployer group=PaymentService job=deploy environment=dev2_east repository=nexus instance=tc2 version=DEV-1.4.2"),
                rundeck.executions);
    }

    @Test
    void runsAgainAfterWaitingOnARunningExecution() throws Exception {
        Driver.main(new String[] {"deployer", "deploy-pass", "user-service", "1.4.2", "", "dev1_east"}, chrome());
        // This run falls inside the 30-second busy window of the first, so the server refuses it
        // at first; both lines being expected means Driver.main still gets it recorded.
        Driver.main(new String[] {"deployer", "deploy-pass", "user-service", "1.4.2", "", "dev2_east"}, chrome());

        assertEquals(List.of("user=deployer group=UserService job=deploy environment=dev1_east version=DEV-1.4.2",
                "user=deployer group=UserService job=deploy environment=dev2_east version=DEV-1.4.2"), rundeck.executions);
    }

    @Test
    void rejectsFewerThanSixValues() {
        // The driver is null, so the test holds only if the short argument list is rejected with
        // this message before the driver is used.
        Exception e = assertThrows(Exception.class,
                () -> Driver.main(new String[] {"deployer", "deploy-pass", "order-service"}, null));
        assertEquals("Incorrect parameters", e.getMessage());
    }

    @Test
    void servicesGivesNullForAMissingService() throws Exception {
        assertNull(new Services(new Arguments(new String[0]).get_services()).get_extension("missing-service"));
    }
}
