package app.config2;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class ResponseBodyReader {
    public final Response response;

    public ResponseBodyReader(Response response) {
        this.response = response;
    }

    /**
     * Throws an IOException when the body cannot be read. The body is closed in every case, so
     * it can be read only once per response.
     */
    public String readBody() throws IOException {
        ResponseBody body = this.response.body();
        byte[] bytes = new byte[0];
        try {
            bytes = body.bytes();
        } catch (IOException e) {
            String str = "Cannot read response body for request: " + this.response.request().url();
            throw new IOException(str, e);
        } finally {
            body.close();
        }
        return new String(bytes);
    }
}
