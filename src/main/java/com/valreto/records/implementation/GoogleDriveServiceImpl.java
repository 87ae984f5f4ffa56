/*
 * Stores and reads files in one Google Drive folder, FOLDER_ID, through the injected Drive client.
 * Uploads send a multipart file's stream with its cleaned name and content type and return the new
 * Drive file id. Downloads buffer the whole file in memory. Lookups list the non-trashed children
 * of that folder on the shared drive DRIVE_ID, either matching one exact name or paging through
 * all names into a map.
 */
package com.valreto.records.implementation;

import com.valreto.records.interfaces.GoogleDriveService;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
public class GoogleDriveServiceImpl implements GoogleDriveService {

    private final Drive drive;

    private static final String FOLDER_ID = "YOUR_DRIVE_FOLDER_ID";
    private static final String DRIVE_ID = "YOUR_SHARED_DRIVE_ID";

    @Override
    public String uploadFile(MultipartFile file) throws IOException {

        // cleanPath normalizes separators and dot segments, and trim drops surrounding spaces, so
        // stored names compare equal to the trimmed names used by the lookups below.
        String fileName = StringUtils
                .cleanPath(file.getOriginalFilename())
                .trim();

        File metadata = new File();
        metadata.setName(fileName);
        metadata.setParents(Collections.singletonList(FOLDER_ID));

        InputStreamContent mediaContent = new InputStreamContent(
                file.getContentType(),
                file.getInputStream()
        );

        mediaContent.setLength(file.getSize());

        // setSupportsAllDrives is needed for a parent folder that sits on a shared drive;
        // setFields("id") limits the response to the only value this method returns.
        File uploaded = drive.files().create(metadata, mediaContent)
        		.setSupportsAllDrives(true)
                .setFields("id")
                .execute();

            return uploaded.getId();
    }

    @Override
    public InputStream downloadFile(String fileId) throws IOException {

        // This first call fetches only metadata, used just for the console lines; the content
        // comes from the second request below.
        File fileMetadata = drive.files().get(fileId)
        		.setSupportsAllDrives(true)
                .setFields("name, mimeType")
                .execute();

        System.out.println("Downloading file: " + fileMetadata.getName());
        System.out.println("Mime type: " + fileMetadata.getMimeType());

        // The whole file is read into memory, so memory use grows with file size, and the returned
        // stream no longer depends on the Drive connection.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        drive.files().get(fileId)
        		.setSupportsAllDrives(true)
                .executeMediaAndDownloadTo(outputStream);

        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    @Override
    public String findFileIdByName(String fileName) throws IOException {

        // Escape backslashes and quotes for the Drive query string
        String cleanName = fileName.trim().replace("\\", "\\\\").replace("'", "\\'");

        // Exact name match inside FOLDER_ID, skipping trashed files. For example, O'Brien.pdf
        // becomes name = 'O\'Brien.pdf' after escaping.
        String query =
                "name = '" + cleanName + "' " +
                "and '" + FOLDER_ID + "' in parents " +
                "and trashed = false";

        System.out.println("Searching Drive for: [" + cleanName + "]");

        // With corpora "drive" only DRIVE_ID is searched; shared-drive items appear only when both
        // all-drives flags are set.
        FileList result = drive.files().list()
                .setCorpora("drive")
                .setDriveId(DRIVE_ID)
                .setSupportsAllDrives(true)
                .setIncludeItemsFromAllDrives(true)
                .setQ(query)
                .setFields("files(id,name)")
                .execute();

        System.out.println("Drive API returned: " + result.getFiles().size());

        for (File file : result.getFiles()) {
            System.out.println("Drive Match -> [" + file.getName() + "] | ID: " + file.getId());
        }

        // No match gives null. When names repeat, the first file in the response wins, and the
        // query fixes no order.
        if (result.getFiles().isEmpty()) {
            return null;
        }

        return result.getFiles().get(0).getId();
    }

    @Override
    public Map<String, String> getAllDriveFiles() throws IOException {

        Map<String, String> fileMap = new HashMap<>();

        String pageToken = null;

        do {

            // nextPageToken must be listed in the fields, or it comes back null and the loop stops
            // after the first page of up to 1000 files.
            FileList result = drive.files().list()
                    .setCorpora("drive")
                    .setDriveId(DRIVE_ID)
                    .setSupportsAllDrives(true)
                    .setIncludeItemsFromAllDrives(true)
                    .setQ("'" + FOLDER_ID + "' in parents and trashed = false")
                    .setFields("nextPageToken,files(id,name)")
                    .setPageSize(1000)
                    .setPageToken(pageToken)
                    .execute();

            for (File file : result.getFiles()) {

                String cleanName = file.getName().trim();

                System.out.println("DRIVE FILE -> [" + cleanName + "]");

                // Names are map keys, so a later file with the same trimmed name replaces the
                // earlier id, and the map can hold fewer entries than there are files.
                fileMap.put(cleanName, file.getId());
            }

            pageToken = result.getNextPageToken();

        } while (pageToken != null);

        System.out.println("Total Drive files loaded: " + fileMap.size());

        return fileMap;
    }
}
