/*
 * Runs once per request before the controllers and turns the token cookie into the userId and
 * username request attributes that AuditAspect reads. It never rejects a request itself. With no
 * cookie or a bad token, the handler still runs, just without the attributes.
 */
package com.valreto.records.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.WebUtils;

/**
 * Sets the request attributes userId and username from a valid "token" cookie; other requests go
 * on without them.
 */
@Component
@RequiredArgsConstructor
public class JwtFilter extends OncePerRequestFilter {

    private final JwtService jwtService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        var cookie = WebUtils.getCookie(request, "token");
        if (cookie != null) {
            try {
                Claims claims = jwtService.parseToken(cookie.getValue());
                // Reading the claim as Integer.class throws when the value cannot be read as that
                // type, and that exception falls into the catch below.
                request.setAttribute("userId", claims.get("userId", Integer.class));
                request.setAttribute("username", claims.getSubject());
            } catch (JwtException | IllegalArgumentException e) {
                // An invalid token counts as no token.
            }
        }
        // The chain continues in every case, including after a parse failure.
        chain.doFilter(request, response);
    }
}
