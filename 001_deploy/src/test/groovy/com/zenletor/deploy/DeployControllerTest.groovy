package com.zenletor.deploy

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import stubs.rundeck.RundeckStandIn

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.springframework.boot.test.context.SpringBootTest.WebEnvironment.RANDOM_PORT

@SpringBootTest(webEnvironment = RANDOM_PORT)
class DeployControllerTest {

    static RundeckStandIn rundeck = new RundeckStandIn(0, 0)
    static {
        // A static initializer runs before the Spring test extension creates the context, so the
        // property is set in time to be read.
        System.setProperty("rundeck.url", "http://localhost:" + rundeck.port())
    }

    @AfterAll
    static void stopRundeck() {
        rundeck.stop()
    }

    @Autowired
    TestRestTemplate rest

    /**
     * The path is relative, so TestRestTemplate resolves it against the random port. Error
     * statuses come back as a response, not an exception, which lets the failure test read 4xx
     * codes and bodies.
     */
    ResponseEntity<String> deploy(Map body) {
        HttpHeaders headers = new HttpHeaders()
        headers.setContentType(MediaType.APPLICATION_JSON)
        return rest.postForEntity("/crew/deployment/tool/api/v1/deploy", new HttpEntity<>(body, headers), String)
    }

    @Test
    void deploysTheServiceThroughRundeck() {
        ResponseEntity<String> response = deploy(username: "deployer", password: "deploy-pass",
                service: "user-service", version: "1.4.2", environment: "dev1_east")

        assertEquals(200, response.statusCodeValue)
        assertEquals("Success", response.body)
        // The service name user-service reaches Rundeck as group UserService. For dev1_east the
        // version 1.4.2 is sent as DEV-1.4.2.
        assertEquals(["user=deployer group=UserService job=deploy environment=dev1_east version=DEV-1.4.2"],
                rundeck.executions)
    }

    @Test
    void mapsFailuresToStatuses() {
        ResponseEntity<String> noEnvironment = deploy(username: "deployer", password: "deploy-pass",
                service: "user-service", version: "1.4.2")
        assertEquals(400, noEnvironment.statusCodeValue)
        assertEquals("Error with arguments, please give proper input", noEnvironment.body)

        ResponseEntity<String> wrongPassword = deploy(username: "deployer", password: "wrong",
                service: "user-service", version: "1.4.2", environment: "dev1_east")
        assertEquals(424, wrongPassword.statusCodeValue)
        assertEquals("Error during deployment service runtime", wrongPassword.body)
    }
}
