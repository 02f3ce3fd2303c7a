/*
 * Checks where setUpArguments places the version in its six-slot array. A dev environment puts it
 * in slot three, any other environment puts it in slot four, and the unused slot is an empty
 * string.
 */
package com.zenletor.deploy.dto

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertArrayEquals

class ArgumentsTest {

    @Test
    void devEnvironmentTakesTheVersionInSlotThreeOthersInSlotFour() {
        Arguments args = new Arguments(username: "deployer", password: "deploy-pass", service: "order-service",
                version: "1.4.2", environment: "dev2_east")
        assertArrayEquals(["deployer", "deploy-pass", "order-service", "1.4.2", "", "dev2_east"] as String[],
                args.setUpArguments())

        // The same object is reused, so the array must be rebuilt from the current environment on
        // each call.
        args.environment = "itest1_west"
        assertArrayEquals(["deployer", "deploy-pass", "order-service", "", "1.4.2", "itest1_west"] as String[],
                args.setUpArguments())
    }
}
