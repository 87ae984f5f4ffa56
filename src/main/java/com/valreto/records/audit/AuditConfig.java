/*
 * Turns on JPA auditing and supplies the current auditor as the Integer stored under the request
 * attribute userId. The upload endpoint reads the same attribute.
 */
package com.valreto.records.audit;

import java.util.Optional;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Configuration
@EnableJpaAuditing(auditorAwareRef = "auditorProvider")
public class AuditConfig {

    // The current request's userId; empty outside a request or without a login.
    @Bean
    public AuditorAware<Integer> auditorProvider() {
        // The cast assumes that userId holds an Integer, and any other type throws
        // ClassCastException when an audited entity is saved.
        return () -> Optional.ofNullable(RequestContextHolder.getRequestAttributes())
                .map(r -> (Integer) r.getAttribute("userId", RequestAttributes.SCOPE_REQUEST));
    }
}
