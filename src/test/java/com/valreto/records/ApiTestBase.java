/*
 * Base for HTTP-level tests. The full application runs on a random port, and a local HTTP server
 * started in the static initializer receives its Drive calls through the google.drive.root-url
 * property. Helpers create users, log in and send multipart uploads. Tests pass the cookie from
 * login into later calls, so requests go through JwtFilter the way a browser's would.
 */
package com.valreto.records;

import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import drive.DriveStub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Runs the service on a random port against the local PostgreSQL and the Drive stand-in. Names carry
 * RUN so that the tests pass again on the same database.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestBase {

    /**
     * nanoTime in base 36 gives a short string that almost surely differs between runs. For
     * example, 1234567890 becomes "kf12oi".
     */
    protected static final String RUN = Long.toString(System.nanoTime(), 36);
    /**
     * The server starts during class initialization, before Spring evaluates the dynamic property
     * below, so its port is already known when the Drive bean is built.
     */
    static final HttpServer DRIVE = startDrive();

    @Autowired
    protected TestRestTemplate http;
    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void driveUrl(DynamicPropertyRegistry registry) {
        // The supplier runs when the context starts and reads the port back from the running
        // server.
        registry.add("google.drive.root-url", () -> "http://127.0.0.1:" + DRIVE.getAddress().getPort() + "/");
    }

    private static HttpServer startDrive() {
        try {
            return DriveStub.start(0);
        } catch (IOException e) {
            // A static initializer cannot throw the checked IOException, so it is wrapped. A
            // failure here fails class initialization and with it every test in the subclass.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A null cookie sends no Cookie header. Only String bodies are labelled as JSON, so a
     * multipart map is left for RestTemplate to send as multipart/form-data with its own boundary.
     */
    protected ResponseEntity<String> send(HttpMethod method, String url, Object body, String cookie) {
        HttpHeaders headers = new HttpHeaders();
        if (cookie != null) {
            headers.add(HttpHeaders.COOKIE, cookie);
        }
        if (body instanceof String) {
            headers.setContentType(MediaType.APPLICATION_JSON);
        }
        // TestRestTemplate does not throw on 4xx or 5xx statuses, so error responses come back
        // here for the test to inspect.
        return http.exchange(url, method, new HttpEntity<>(body, headers), String.class);
    }

    protected static <T> T read(ResponseEntity<String> response, String path) {
        // The result type is inferred at the call site, so a JSON value of another type fails
        // there with ClassCastException, and a missing path throws from JsonPath.
        return JsonPath.read(response.getBody(), path);
    }

    protected ResponseEntity<String> createUser(String username, String name) {
        // No cookie is sent. The password is "pw-" plus the username, which login below depends
        // on; for example, "ann" gets "pw-ann". Campus and department are fixed at 1.
        return send(HttpMethod.POST, "/users", """
                {"username":"%s","password":"pw-%s","name":"%s","campusId":1,"departmentId":1}
                """.formatted(username, username, name), null);
    }

    protected Integer newUser(String username) {
        // Throws when the response has no userId, for instance when creation failed, so a test
        // stops here instead of carrying a null id forward.
        return read(createUser(username, "Name " + username), "$.userId");
    }

    // The "token=..." cookie of a successful login.
    protected String login(String username) {
        ResponseEntity<String> response = send(HttpMethod.POST, "/auth/login",
                "{\"username\":\"%s\",\"password\":\"pw-%s\"}".formatted(username, username), null);
        // Keeps only the part before the first semicolon, so "token=abc; Path=/; HttpOnly" becomes
        // "token=abc". A failed login has no Set-Cookie header and throws NullPointerException
        // here.
        return response.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
    }

    protected ResponseEntity<String> upload(String cookie, int number, String subject, List<Integer> receivers,
                                            HttpEntity<?>... files) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        // The metadata goes in a part named request with its own JSON content type. The receiver
        // list prints through List.toString as [1, 2], which is valid JSON for integers.
        parts.add("request", new HttpEntity<>("""
                {"documentNumber":%d,"subject":"%s","dateOfLetter":"2026-12-01","pageCount":1,"receiverIds":%s}
                """.formatted(number, subject, receivers), json));
        for (HttpEntity<?> file : files) {
            // Each file becomes another part under the same name, files, so the server receives
            // them as one list.
            parts.add("files", file);
        }
        return send(HttpMethod.POST, "/documents/archive/upload", parts, cookie);
    }

    protected static HttpEntity<ByteArrayResource> file(String name, String type, byte[] bytes) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(type));
        // ByteArrayResource has no file name, so this subclass supplies one. Without it the part
        // would carry no filename and would not be treated as an uploaded file.
        return new HttpEntity<>(new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        }, headers);
    }
}
