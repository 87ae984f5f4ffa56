/*
 * Writes an audit row after each call to a method annotated with @AuditableAction finishes
 * normally. The user comes from the request attributes that JwtFilter sets from the token cookie.
 * Calls that throw leave no row, because the advice runs only after a normal return.
 */
package com.valreto.records.audit;

import com.valreto.records.entities.AuditLog;
import com.valreto.records.repository.AuditLogRepository;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Saves an AuditLog after each @AuditableAction method returns, naming the request's user.
 */
@Aspect
@Component
@RequiredArgsConstructor
public class AuditAspect {

    private final AuditLogRepository auditLogRepository;

    /**
     * The binding name auditableAction ties the pointcut to the parameter, so Spring passes in the
     * annotation instance with its action and entity values.
     */
    @AfterReturning("@annotation(auditableAction)")
    public void log(AuditableAction auditableAction) {
        AuditLog log = new AuditLog();
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        // Outside a web request there are no attributes at all, and a request without a valid
        // token lacks both attributes, so userId and username stay null, which AuditLog allows.
        if (request != null) {
            log.setUserId((Integer) request.getAttribute("userId", RequestAttributes.SCOPE_REQUEST));
            log.setUsername((String) request.getAttribute("username", RequestAttributes.SCOPE_REQUEST));
        }
        log.setAction(auditableAction.action());
        log.setEntityType(auditableAction.entity());
        log.setTimestamp(Instant.now());
        auditLogRepository.save(log);
    }
}
