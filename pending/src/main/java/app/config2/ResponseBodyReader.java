package app.config2;

import i.d0;
import i.e0;

import java.io.IOException;

public class ResponseBodyReader {
    public final d0 response;

    public ResponseBodyReader(d0 response) {
        this.response = response;
    }

    /**
     * Returns an empty string when the body cannot be read. The body is closed in every case, so
     * it can be read only once per response.
     */
    public String readBody() {
        e0 body = this.response.h;
        byte[] bytes = new byte[0];
        try {
            bytes = body.bytes();
        } catch (IOException e) {
            String str = "Cannot read response body for request: " + this.response.b.a_5;
        } finally {
            body.close();
        }
        return new String(bytes);
    }
}
