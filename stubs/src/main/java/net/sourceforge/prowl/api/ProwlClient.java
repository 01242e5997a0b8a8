// Replacement for the jProwl client (not served by any registry here): speaks the Prowl public
// API over HTTP to the base address in the system property prowl.url, by default the stand-in
// service (standin.ProwlService) on this machine.
package net.sourceforge.prowl.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import net.sourceforge.prowl.exception.ProwlException;

public class ProwlClient {
    private final String base = System.getProperty("prowl.url", "http://localhost:8081/publicapi");

    /** True when the service accepts the key, false when it answers 401. */
    public boolean verifyApiKey(String apiKey) throws ProwlException {
        return call("verify?apikey=" + encode(apiKey), null) != null;
    }

    /** Sends the notification and returns the service's answer. */
    public String pushEvent(ProwlEvent event) throws ProwlException {
        String answer = call("add", "apikey=" + encode(event.getApiKey())
                + "&application=" + encode(event.getApplication()) + "&event=" + encode(event.getEvent())
                + "&description=" + encode(event.getDescription()) + "&priority=" + event.getPriority());
        if (answer == null) {
            throw new ProwlException("Prowl refused the API key");
        }
        return answer;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** GET, or POST of the form when it is given; the answer on 200, null on 401. */
    private String call(String path, String form) throws ProwlException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path).openConnection();
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code == 401) {
                return null;
            }
            if (code != 200) {
                throw new ProwlException("Prowl answered HTTP " + code);
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new ProwlException("Prowl can't be reached: " + e);
        }
    }
}
