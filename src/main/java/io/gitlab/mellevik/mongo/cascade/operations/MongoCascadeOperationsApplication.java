/*
 * Starts the Spring Boot application, so auto-configuration and component scanning build the
 * context from this package downward.
 */
package io.gitlab.mellevik.mongo.cascade.operations;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MongoCascadeOperationsApplication {

	public static void main(String[] args) {
		SpringApplication.run(MongoCascadeOperationsApplication.class, args);
	}

}
