/*
 * Starts the Spring Boot application, which scans this package and its subpackages for components
 * and turns on configuration-properties binding.
 */
package com.zenletor.deploy

import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.context.properties.EnableConfigurationProperties

@SpringBootApplication
@EnableConfigurationProperties
class DeployApplication {
	static void main(String[] args) {
		SpringApplication.run(DeployApplication.class, args)
	}
}
