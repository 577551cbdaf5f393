/*
 * Exposes an HttpServletRequest per thread through a static ThreadLocal, and getCurrentRequest
 * reads the value held for the calling thread.
 */
package app.request;

import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

import k.b.c_2;

/**
 * Keeps the current {@link HttpServletRequest} in a {@link ThreadLocal} field.
 */
public class RequestHolder implements ServletRequestListener {

    public static final ThreadLocal<HttpServletRequest> requestHolder;

    static {
        c_2.e(RequestHolder.class);
        requestHolder = new ThreadLocal<HttpServletRequest>();
    }

    public static HttpServletRequest getCurrentRequest() {
        // Returns null on any thread that has no value set, because a plain ThreadLocal starts out
        // empty.
        return requestHolder.get();
    }

}
