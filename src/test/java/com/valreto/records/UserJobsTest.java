package com.valreto.records;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class UserJobsTest extends ApiTestBase {

    @Test
    void createUserHashesNothingIntoTheAnswerAndRefusesDuplicatesAndEmptyFields() {
        ResponseEntity<String> created = createUser("ann" + RUN, "Ann");
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(created.getBody()).contains("\"username\":\"ann" + RUN + "\"", "\"campusId\":1")
                .doesNotContain("password", "pw-");
        assertThat(jdbc.queryForObject("SELECT password FROM users WHERE username = ?", String.class, "ann" + RUN))
                .startsWith("$2");

        assertThat(createUser("ann" + RUN, "Ann").getBody()).contains("Username already exists");

        ResponseEntity<String> empty = createUser("", "");
        assertThat(empty.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(empty.getBody()).contains("Username should not be empty.", "Name should not be empty.");
    }

    @Test
    void updateUserChangesFieldsAndRefusesUnknownId() {
        Integer id = newUser("ben" + RUN);
        String update = """
                {"name":"Ben Updated","email":"ben@records.test","designation":"Head","campusId":1,
                 "departmentId":1,"accessLevel":2,"userType":1}""";

        ResponseEntity<String> updated = send(HttpMethod.PUT, "/users/" + id, update, null);
        assertThat(updated.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(updated.getBody()).contains("\"name\":\"Ben Updated\"", "\"designation\":\"Head\"",
                "\"accessLevel\":2", "\"username\":\"ben" + RUN + "\"");

        assertThat(send(HttpMethod.PUT, "/users/2147483647", update, null).getBody()).contains("Recipient not found");
    }

    @Test
    void listReceiversPagesBySearchAndCursorAndSeesNewUsers() {
        String tag = "rcv" + RUN;
        Integer first = newUser(tag + "a");
        Integer second = newUser(tag + "b");
        String search = "/users/receivers?size=5&search=" + tag.toUpperCase();
        List<Integer> found = read(send(HttpMethod.GET, search, null, null), "$.receivers[*].userId");
        assertThat(found).containsExactly(first, second);

        // Created after the list above was cached: the cache must have been evicted.
        Integer third = newUser(tag + "c");
        found = read(send(HttpMethod.GET, search, null, null), "$.receivers[*].userId");
        assertThat(found).containsExactly(first, second, third);

        ResponseEntity<String> page = send(HttpMethod.GET, "/users/receivers?size=2&search=" + tag, null, null);
        found = read(page, "$.receivers[*].userId");
        assertThat(found).containsExactly(first, second);
        assertThat((Boolean) read(page, "$.hasNext")).isTrue();

        ResponseEntity<String> next = send(HttpMethod.GET,
                "/users/receivers?size=2&search=" + tag + "&lastId=" + read(page, "$.nextCursor"), null, null);
        found = read(next, "$.receivers[*].userId");
        assertThat(found).containsExactly(third);
    }

    @Test
    void archiveAcceptsAllowedSortAndRefusesOthers() {
        ResponseEntity<String> sorted = send(HttpMethod.GET, "/documents/archive?sort=dateOfLetter,desc", null, null);
        assertThat(sorted.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(sorted.getBody()).contains("\"content\":[");

        assertThat(send(HttpMethod.GET, "/documents/archive?sort=subject,asc", null, null).getBody())
                .contains("Invalid sort field: subject");
    }
}
