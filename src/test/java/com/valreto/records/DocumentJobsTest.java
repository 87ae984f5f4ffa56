package com.valreto.records;

import static org.assertj.core.api.Assertions.assertThat;

import com.valreto.records.dto.DocumentUploadRequest;
import com.valreto.records.interfaces.DocumentService;
import com.valreto.records.interfaces.UploadProcessingService;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.support.TransactionTemplate;

class DocumentJobsTest extends ApiTestBase {

    @Autowired
    private DocumentService documentService;
    @Autowired
    private UploadProcessingService uploadProcessingService;
    @Autowired
    private TransactionTemplate transactions;

    private static final String STATUS = "SELECT upload_status FROM documents WHERE document_id = ?";

    @Test
    void loginSetsHttpOnlyTokenCookieAndRefusesWrongPasswordAndEmptyFields() {
        Integer id = newUser("log" + RUN);
        ResponseEntity<String> ok = send(HttpMethod.POST, "/auth/login",
                "{\"username\":\"log" + RUN + "\",\"password\":\"pw-log" + RUN + "\"}", null);
        assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((Integer) read(ok, "$.userId")).isEqualTo(id);
        assertThat(ok.getHeaders().getFirst(HttpHeaders.SET_COOKIE)).startsWith("token=").contains("HttpOnly");

        ResponseEntity<String> wrong = send(HttpMethod.POST, "/auth/login",
                "{\"username\":\"log" + RUN + "\",\"password\":\"nope\"}", null);
        assertThat(wrong.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(wrong.getHeaders().get(HttpHeaders.SET_COOKIE)).isNull();
        assertThat((String) read(wrong, "$.message")).isNotBlank();

        ResponseEntity<String> empty = send(HttpMethod.POST, "/auth/login", "{\"username\":\"\",\"password\":\"x\"}", null);
        assertThat(empty.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(empty.getBody()).contains("Username should not be empty.");
    }

    @Test
    void uploadRoutesToReceiversAfterCommitAndDetailsShowTheDocument() throws InterruptedException {
        Integer encoder = newUser("enc" + RUN);
        List<Integer> receivers = List.of(newUser("to1" + RUN), newUser("to2" + RUN));
        ResponseEntity<String> uploaded = upload(login("enc" + RUN), 7001, "Memo " + RUN, receivers);
        assertThat(uploaded.getStatusCode()).isEqualTo(HttpStatus.OK);
        Integer documentId = read(uploaded, "$.documentId");

        assertThat(await("READY", STATUS, documentId)).isEqualTo("READY");
        assertThat(jdbc.queryForObject("SELECT created_by FROM documents WHERE document_id = ?", Integer.class,
                documentId)).isEqualTo(encoder);
        for (Integer receiver : receivers) {
            assertThat(jdbc.queryForList("SELECT DISTINCT status FROM document_routings WHERE document_id = ? "
                    + "AND user_id = ?", String.class, documentId, receiver)).containsExactly("PENDING");
            // Notifications go out once the routings are committed.
            assertThat(await(1L, "SELECT count(*) FROM notifications WHERE document_id = ? AND receiver_id = ? "
                    + "AND sender_id = ?", documentId, receiver, encoder)).isEqualTo(1L);
        }

        ResponseEntity<String> details = send(HttpMethod.GET, "/documents/" + documentId, null, null);
        assertThat(details.getBody()).contains("\"documentNumber\":7001", "\"subject\":\"Memo " + RUN + "\"",
                "\"dateOfLetter\":\"2026-12-01\"", "\"attachmentList\":[]");
        assertThat(send(HttpMethod.GET, "/documents/2147483647", null, null).getBody())
                .contains("Document not found: 2147483647");
    }

    @Test
    void asyncProcessingStartsOnlyAfterTheUploadCommits() throws InterruptedException {
        Integer encoder = newUser("tx" + RUN);
        DocumentUploadRequest request = new DocumentUploadRequest(7002, "Slow commit", LocalDate.of(2026, 12, 1), 1,
                null, null, null, List.of(newUser("txto" + RUN)), null);
        Integer documentId = transactions.execute(tx -> {
            Integer id = documentService.uploadAndSend(encoder, request, null).documentId();
            try {
                // Work started inside this transaction would run now and miss the uncommitted document.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return id;
        });
        assertThat(await("READY", STATUS, documentId)).isEqualTo("READY");
    }

    @Test
    void routingThatFailsToSaveMarksTheUploadFailed() throws InterruptedException {
        Integer encoder = newUser("fail" + RUN);
        Integer documentId = read(upload(login("fail" + RUN), 7003, "Unknown receiver", List.of()), "$.documentId");
        assertThat(await("READY", STATUS, documentId)).isEqualTo("READY");

        uploadProcessingService.processAsync(documentId, List.of(Integer.MAX_VALUE), encoder);
        assertThat(await("FAILED", STATUS, documentId)).isEqualTo("FAILED");
    }

    @Test
    void archiveNamesCampusDepartmentEncoderAndPagesSearchesSorts() {
        newUser("arc" + RUN);
        String cookie = login("arc" + RUN);
        String tag = "arch" + RUN;
        // Numbered against the id order, so paging in number order cannot follow the ids.
        Integer first = read(upload(cookie, 8002, tag + " one", List.of()), "$.documentId");
        Integer second = read(upload(cookie, 8001, tag + " two", List.of()), "$.documentId");

        ResponseEntity<String> page = send(HttpMethod.GET, "/documents/archive?size=1&search=" + tag.toUpperCase(),
                null, null);
        assertThat(page.getBody()).contains("\"documentId\":" + second, "\"campusName\":\"Main Campus\"",
                "\"departmentTitle\":\"Records Office\"", "\"encoderName\":\"Name arc" + RUN + "\"");
        List<Integer> next = read(send(HttpMethod.GET, "/documents/archive?size=1&search=" + tag + "&lastId="
                + read(page, "$.nextCursor"), null, null), "$.content[*].documentId");
        assertThat(next).containsExactly(first);

        List<Integer> sorted = read(send(HttpMethod.GET, "/documents/archive?search=" + tag
                + "&sort=documentNumber,desc", null, null), "$.content[*].documentId");
        assertThat(sorted).containsExactly(first, second);
    }

    @Test
    void auditLogsRecordEachActionAndEveryFilterNarrows() {
        Integer id = newUser("aud" + RUN);
        String cookie = login("aud" + RUN);
        send(HttpMethod.GET, "/documents/archive", null, cookie);
        upload(cookie, 9001, "Audited " + RUN, List.of());
        send(HttpMethod.GET, "/documents/archive?size=1", null, cookie);

        String mine = "/audit-logs?userId=" + id;
        assertThat(total(mine)).isEqualTo(3);
        assertThat(total("/audit-logs?username=aud" + RUN)).isEqualTo(3);
        assertThat(total("/audit-logs?search=AUD" + RUN)).isEqualTo(3);
        assertThat(total(mine + "&action=UPLOAD")).isEqualTo(1);
        assertThat(total(mine + "&entityType=USER")).isZero();
        assertThat(total(mine + "&startDate=" + Instant.now().plusSeconds(60))).isZero();
        assertThat(total(mine + "&endDate=" + Instant.now().minusSeconds(3600))).isZero();
        assertThat(total("/audit-logs?action=CREATE_USER&entityType=USER")).isPositive();

        ResponseEntity<String> last = send(HttpMethod.GET, mine + "&size=2&page=1&sort=timestamp,asc", null, null);
        assertThat(last.getBody()).contains("\"username\":\"aud" + RUN + "\"", "\"entityType\":\"DOCUMENT\"");
        List<String> actions = read(last, "$.content[*].action");
        assertThat(actions).containsExactly("GET_ARCHIVE");
        actions = read(send(HttpMethod.GET, mine + "&size=2&sort=timestamp,asc", null, null), "$.content[*].action");
        assertThat(actions).containsExactly("GET_ARCHIVE", "UPLOAD");
    }

    // Polls the query for up to ten seconds until it gives the expected value.
    private Object await(Object expected, String sql, Object... args) throws InterruptedException {
        Object value = null;
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            Thread.sleep(100);
            value = jdbc.queryForObject(sql, Object.class, args);
        }
        return value;
    }

    private int total(String url) {
        return read(send(HttpMethod.GET, url, null, null), "$.totalElements");
    }
}
