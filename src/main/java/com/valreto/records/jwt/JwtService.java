/*
 * Issues HMAC-signed tokens that carry the username as subject and the user id as a claim, and
 * verifies them for JwtFilter. Both directions derive the key from jwt.secret on each call, so
 * changing the secret makes every issued token fail verification.
 */
package com.valreto.records.jwt;

import com.valreto.records.entities.User;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Makes and checks the signed token kept in the "token" cookie.
 */
@Service
public class JwtService {

    @Value("${jwt.secret}")
    private String secret;

    @Value("${jwt.expiration-ms}")
    private long expirationMs;

    public String generateToken(User user) {
        Date now = new Date();
        // Expiry is the issue time plus expirationMs. For example, 3600000 ms gives a token that
        // lapses one hour after login.
        return Jwts.builder()
                .subject(user.getUsername())
                .claim("userId", user.getUserId())
                .issuedAt(now)
                .expiration(new Date(now.getTime() + expirationMs))
                .signWith(key())
                .compact();
    }

    // Throws a JwtException when the token is forged, malformed or expired.
    public Claims parseToken(String token) {
        return Jwts.parser().verifyWith(key()).build().parseSignedClaims(token).getPayload();
    }

    private SecretKey key() {
        // hmacShaKeyFor picks the HMAC strength from the key length and throws WeakKeyException
        // when the UTF-8 secret is shorter than 32 bytes.
        return Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }
}
