package service;

import androidx.annotation.Nullable;

import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method;

import java.io.IOException;
import java.util.Map;

import app.config.ApiConfig;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's plain HTTP client for the calls that build their own paths (service/Area/Controller/user/Action).
 * A "token" parameter travels as the Bearer token, not in the query.
 */
public class ApiClient {

    /** An answer: the HTTP status and the body text (null when there is none). */
    public static class Response {
        public final int code;
        @Nullable public final String body;

        public Response(int code, @Nullable String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final OkHttpClient http = new OkHttpClient();
    private final ApiConfig config;

    public ApiClient(ApiConfig config) {
        this.config = config;
    }

    /** The address of an action: [baseUrl], or the configured service address when null, then the path segments. */
    public String buildUrl(@Nullable String baseUrl, String... segments) {
        String base = baseUrl != null ? baseUrl : config.getServiceAddress();
        if (base == null) throw new IllegalStateException("No service address configured");
        StringBuilder url = new StringBuilder(base.replaceAll("/+$", ""));
        for (String segment : segments) {
            url.append('/').append(HttpUrl.parse("http://x/").newBuilder().addPathSegment(segment).build().encodedPath().substring(1));
        }
        return url.toString();
    }

    public Response send(String url, @Nullable Map<String, String> parameters, Method method, String body) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IOException("Bad address " + url);
        HttpUrl.Builder builder = parsed.newBuilder();
        String token = null;
        if (parameters != null) {
            for (Map.Entry<String, String> p : parameters.entrySet()) {
                if ("token".equals(p.getKey())) token = p.getValue();
                else if (p.getValue() != null) builder.addQueryParameter(p.getKey(), p.getValue());
            }
        }
        RequestBody requestBody = method == Method.GET ? null
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body == null || body.isEmpty() ? "{}" : body);
        Request.Builder request = new Request.Builder().url(builder.build()).method(method.name(), requestBody);
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (okhttp3.Response response = http.newCall(request.build()).execute()) {
            return new Response(response.code(), response.body() != null ? response.body().string() : null);
        }
    }
}
