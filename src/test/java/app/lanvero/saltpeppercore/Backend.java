package app.lanvero.saltpeppercore;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

/** The test's backend at base_url: answers each path with the JSON a test gave it, and records every request. */
final class Backend extends Dispatcher {
    private static MockWebServer server;
    private static Backend current;

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** One server for the whole run, on base_url's port; each test gets fresh answers and records. */
    static synchronized Backend start() throws IOException {
        current = new Backend();
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @NonNull
                @Override
                public MockResponse dispatch(@NonNull RecordedRequest request) throws InterruptedException {
                    return current.dispatch(request);
                }
            });
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
            server.start(InetAddress.getByName("localhost"), port);
        }
        return current;
    }

    /** Answers a path (or one path with its query) with this JSON. */
    Backend answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    @NonNull
    @Override
    public MockResponse dispatch(@NonNull RecordedRequest request) {
        requests.add(request);
        String body = answers.getOrDefault(request.getPath(), answers.get(request.getRequestUrl().encodedPath()));
        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
    }

    /** The first request to this path (or path with query), waiting for it while the main looper runs. */
    RecordedRequest request(String path) {
        Ui.idleUntil(() -> find(path) != null);
        RecordedRequest request = find(path);
        if (request == null) {
            throw new AssertionError("no request to " + path + "; got " + requests);
        }
        return request;
    }

    private RecordedRequest find(String path) {
        for (RecordedRequest request : requests) {
            if (request.getPath().equals(path) || request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
        }
        return null;
    }

    /** A videos_list answer of rows from..to, each field telling its row number. */
    static String videos(int from, int to) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i <= to; i++) {
            list.append(i == from ? "" : ",").append(video(i));
        }
        return "{\"success\":\"true\",\"videos_list\":[" + list + "]}";
    }

    static String video(int i) {
        return "{\"video_id\":\"vid" + i + "\",\"time_elapsed\":\"" + i + " days ago\",\"title\":\"Title " + i
                + "\",\"short_description\":\"Short " + i + "\",\"thumbnail_medium\":\"\",\"channel_name\":\"Channel " + i
                + "\",\"duration\":\"" + i + ":00\",\"views\":\"" + (i * 100) + "\",\"long_description\":\"Long " + i
                + "\",\"tags\":\"a" + i + ",b" + i + "\"}";
    }
}
