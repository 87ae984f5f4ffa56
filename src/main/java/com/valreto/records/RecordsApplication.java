/*
 * Starts the Spring Boot application, which enables component scanning and auto-configuration from
 * this package downward.
 */
package com.valreto.records;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RecordsApplication {

	public static void main(String[] args) {
		SpringApplication.run(RecordsApplication.class, args);
	}

}
