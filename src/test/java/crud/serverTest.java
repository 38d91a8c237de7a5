/*
 * Runs an item JSON service in-process on port 3999 and tests it with real HTTP requests. send
 * issues one request, asserts status and JSON content type, and returns the body; walk creates,
 * updates, lists, deletes, then refetches one item, and errors checks failure codes.
 */
package crud;

import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.*;
import org.junit.Test;

public class serverTest {
    static {
        // Runs once at class load, so both tests share one server and its stored items.
        server.main(new String[] {"3999"});
    }

    static String send(String method, String path, String body, int status) throws Exception {
        var response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://localhost:3999/items" + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(status, response.statusCode());
        assertEquals("application/json", response.headers().firstValue("Content-Type").get());
        return response.body();
    }

    @Test
    public void walk() throws Exception {
        // Strips every non-digit, so the id is recovered only if it is the body's sole number,
        // e.g. {"id":7} gives 7.
        String id = send("POST", "", "{}", 201).replaceAll("\\D", "");
        String item = "{\"n\":2,\"id\":" + id + "}";
        assertEquals(item, send("PUT", "/" + id, "{\"n\":2}", 200));
        assertTrue(send("GET", "", "", 200).contains(item));
        assertEquals(item, send("DELETE", "/" + id, "", 200));
        send("GET", "/" + id, "", 404);
    }

    @Test
    public void errors() throws Exception {
        String all = send("GET", "", "", 200);
        assertEquals("{\"error\":\"not found\"}", send("PUT", "/x", "{}", 404));
        send("POST", "", "", 400);
        send("PATCH", "", "", 405);
        // Failed requests must leave the listing exactly as before.
        assertEquals(all, send("GET", "", "", 200));
    }
}
