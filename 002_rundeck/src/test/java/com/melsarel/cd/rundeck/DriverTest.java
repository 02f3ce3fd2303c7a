package com.melsarel.cd.rundeck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import stubs.rundeck.RundeckStandIn;

class DriverTest {

    static RundeckStandIn rundeck;

    @BeforeAll
    static void startRundeck() throws Exception {
        rundeck = new RundeckStandIn(0, 0);
        System.setProperty("rundeck.url", "http://localhost:" + rundeck.port());
    }

    @AfterAll
    static void stopRundeck() {
        rundeck.stop();
    }

    @Test
    void deploysWithRepositoryInstanceAndLastMatchingVersion() throws Exception {
        ChromeDriver driver = new ChromeDriver(new ChromeOptions().addArguments("--headless", "--no-sandbox"));

        Driver.main(new String[] {"deployer", "deploy-pass", "order-service", "1.4.2", "", "dev2_east"}, driver);

        assertEquals(List.of("user=deployer group=OrderService job=deploy environment=dev2_east repository=aws instance=tc2 version=DEV-1.4.2"),
                rundeck.executions);
    }

    @Test
    void rejectsFewerThanSixValues() {
        Exception e = assertThrows(Exception.class,
                () -> Driver.main(new String[] {"deployer", "deploy-pass", "order-service"}, null));
        assertEquals("Incorrect parameters", e.getMessage());
    }

    @Test
    void servicesGivesNullForAMissingService() throws Exception {
        assertNull(new Services(new Arguments(new String[0]).get_services()).get_extension("missing-service"));
    }
}
