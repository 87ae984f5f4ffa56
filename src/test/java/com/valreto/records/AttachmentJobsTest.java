package com.valreto.records;

import static org.assertj.core.api.Assertions.assertThat;

import com.valreto.records.interfaces.GoogleDriveService;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class AttachmentJobsTest extends ApiTestBase {

    @Autowired
    private GoogleDriveService googleDriveService;

    private final byte[] pdf = bytes(5000);
    private final byte[] png = bytes(300);

    @Test
    void uploadStoresFilesInDriveAndDetailsListThem() throws IOException {
        Integer documentId = uploadPdfAndPng("det");

        String pdfName = "det" + RUN + ".pdf";
        String pngName = "det" + RUN + "'s.png";
        assertThat(googleDriveService.findFileIdByName(pngName)).isNotNull();
        assertThat(googleDriveService.getAllDriveFiles()).containsKeys(pdfName, pngName);

        ResponseEntity<String> details = send(HttpMethod.GET, "/documents/" + documentId, null, null);
        assertThat(details.getBody()).contains("\"fileName\":\"" + pdfName + "\"", "\"contentType\":\"image/png\"",
                "\"fileSize\":5000", "\"fileSize\":300");
        List<Integer> ids = read(details, "$.attachmentList[*].attachmentId");
        assertThat(ids).hasSize(2);

        List<Integer> narrowed = read(send(HttpMethod.GET, "/documents/" + documentId + "?attachmentId=" + ids.get(1),
                null, null), "$.attachmentList[*].attachmentId");
        assertThat(narrowed).containsExactly(ids.get(1));
    }

    @Test
    void downloadReturnsTheStoredBytesAndRefusesAnotherDocumentsAttachment() {
        Integer documentId = uploadPdfAndPng("dl");
        Integer pdfId = read(send(HttpMethod.GET, "/documents/" + documentId, null, null),
                "$.attachmentList[0].attachmentId");

        ResponseEntity<byte[]> download = http.getForEntity(
                "/documents/" + documentId + "/attachments/" + pdfId + "/download", byte[].class);
        assertThat(download.getBody()).isEqualTo(pdf);
        assertThat(download.getHeaders().getContentType()).hasToString("application/pdf");
        assertThat(download.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION)).contains("dl" + RUN + ".pdf");

        Integer otherDocument = uploadPdfAndPng("dl2");
        assertThat(send(HttpMethod.GET, "/documents/" + otherDocument + "/attachments/" + pdfId + "/download",
                null, null).getBody()).contains("Attachment does not belong to document");
    }

    @Test
    void uploadRefusesUnsupportedTypesAndFilesOver10MbSavingNothing() {
        newUser("bad" + RUN);
        String cookie = login("bad" + RUN);

        ResponseEntity<String> text = upload(cookie, 6001, "bad" + RUN, List.of(),
                file("a.pdf", "application/pdf", pdf), file("notes.txt", "text/plain", bytes(10)));
        assertThat(text.getBody()).contains("Unsupported file type: notes.txt");

        ResponseEntity<String> big = upload(cookie, 6001, "bad" + RUN, List.of(),
                file("big.pdf", "application/pdf", bytes(10 * 1024 * 1024 + 1)));
        assertThat(big.getBody()).contains("File exceeds maximum size of 10MB: big.pdf");

        assertThat(jdbc.queryForObject("SELECT count(*) FROM documents WHERE subject = ?", Integer.class,
                "bad" + RUN)).isZero();
    }

    private Integer uploadPdfAndPng(String prefix) {
        newUser(prefix + RUN);
        ResponseEntity<String> response = upload(login(prefix + RUN), 5001, prefix + RUN, List.of(),
                file(prefix + RUN + ".pdf", "application/pdf", pdf), file(prefix + RUN + "'s.png", "image/png", png));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        return read(response, "$.documentId");
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }
}
