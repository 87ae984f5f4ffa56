/*
 * Checks a username and password against the stored BCrypt hash. On a match it issues a signed
 * token in a cookie, which JwtFilter reads on later requests. An unknown username and a wrong
 * password produce the same 401 body, because both paths end in the same null check.
 */
package com.valreto.records.controller;

import com.valreto.records.dto.AuthRequest;
import com.valreto.records.dto.LoginResponse;
import com.valreto.records.entities.User;
import com.valreto.records.jwt.JwtService;
import com.valreto.records.repository.UserRepository;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseCookie;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
@RequiredArgsConstructor
public class AuthController {

    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;
    private final JwtService jwtService;

    // On success the token goes into an HttpOnly cookie, never into the body.
    @PostMapping("/login")
    public ResponseEntity<LoginResponse> login(@Valid @RequestBody AuthRequest request) {
        // An unknown username gives an empty Optional, and a password that fails the hash match is
        // filtered out, so both cases reach the check below as null.
        User user = userRepository.findByUsername(request.username())
                .filter(u -> passwordEncoder.matches(request.password(), u.getPassword()))
                .orElse(null);
        if (user == null) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED)
                    .body(new LoginResponse("Invalid username or password", null, null, null, null));
        }

        // No max-age is set, so the browser keeps the cookie only for its session. The token
        // inside still stops being accepted after jwt.expiration-ms.
        ResponseCookie cookie = ResponseCookie.from("token", jwtService.generateToken(user))
                .httpOnly(true)
                .path("/")
                .build();

        // The client learns its own user, campus and department ids from this body, because page
        // scripts cannot read an HttpOnly cookie.
        return ResponseEntity.ok()
                .header(HttpHeaders.SET_COOKIE, cookie.toString())
                .body(new LoginResponse("Login successful", user.getUserId(), user.getUsername(),
                        user.getCampus().getCampusId(), user.getDepartment().getDepartmentId()));
    }
}
