/*
 * Builds the Drive client bean used for file storage, aimed at a configurable root URL, which
 * ApiTestBase points at a local HTTP server. The credentials property defaults to empty, so
 * startup needs no key file.
 */
package com.valreto.records.drive;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

@Configuration
public class DriveConfig {

    // Talks to google.drive.root-url; signs requests only when a service-account file is named.
    @Bean
    public Drive drive(@Value("${google.drive.root-url}") String rootUrl,
                       @Value("${google.drive.credentials:}") String credentialsFile) throws IOException {
        // This no-op initializer sends requests with no Authorization header. It is replaced only
        // when a credentials path is configured.
        HttpRequestInitializer initializer = request -> { };
        if (StringUtils.hasText(credentialsFile)) {
            // Try-with-resources closes the file after the credentials are read. A missing or
            // unreadable file throws IOException, which fails bean creation and so application
            // startup.
            try (InputStream in = new FileInputStream(credentialsFile)) {
                // The DRIVE scope lets this one client upload, search and download files.
                initializer = new HttpCredentialsAdapter(
                        GoogleCredentials.fromStream(in).createScoped(DriveScopes.DRIVE));
            }
        }
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), initializer)
                .setRootUrl(rootUrl)
                .setApplicationName("records")
                .build();
    }
}
