/*
 * Sends one blocking GET and reports its outcome through exactly one callback. A status in
 * 200..299 calls onSuccess with the body, any other status calls onFailure with the error body,
 * and an I/O error calls onFailure with code -1. The body is read fully as UTF-8 before the
 * callback runs, and the connection is closed afterwards. Nothing here ever calls onCancelled.
 */
package telnomex.funnygifmaker.server_data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the app-list server. They block, so callers run them off the UI thread.
 */
public class CallAPI {

    public interface ResultCallBack {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);

        void onCancelled();
    }

    /**
     * Sends GET url?params and reports a 2xx answer's body as success; any other answer, and an
     * I/O error (code -1, its message), as failure. The boolean has no meaning.
     */
    public static void callGet(String url, String params, boolean unused, ResultCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            // params is appended after a literal "?" exactly as given, with no encoding. Empty
            // params still leave a trailing "?".
            connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
            // getResponseCode sends the request and waits for the status, so a 404 arrives here as
            // a code, not as an exception.
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // getErrorStream can return null, for example when there is no error body; read turns
            // that into an empty string.
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok) {
                callBack.onSuccess(code, body);
            } else {
                callBack.onFailure(code, body);
            }
        } catch (IOException e) {
            // An IOException's message may be null, so onFailure can receive null as the response.
            callBack.onFailure(-1, e.getMessage());
        } finally {
            // This runs even when a callback throws, and that exception still propagates after the
            // disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
