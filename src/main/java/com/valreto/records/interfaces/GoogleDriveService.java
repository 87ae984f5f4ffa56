/*
 * Contract for storing files in Drive: upload, download by file id, and lookups by file name. Each
 * method declares IOException for a failed remote call.
 */
package com.valreto.records.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface GoogleDriveService {
    String uploadFile(MultipartFile file) throws IOException;

    InputStream downloadFile(String fileId) throws IOException;

    String findFileIdByName(String fileName) throws IOException;

    Map<String, String> getAllDriveFiles() throws IOException;
}
