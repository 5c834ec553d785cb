// Stand-in for LiteHttp's HttpException (obfuscated com.litesuits.a.d.c), which is not served by
// any package registry. The client (com.litesuits.a.c_2) throws it for a request that fails: no
// network, no connection, a timeout, or an HTTP status outside 2xx. Callers print it.
package com.litesuits.a.d;

public class c extends Exception {

    /**
     * HTTP status of the answer, or 0 when no answer arrived.
     */
    private final int statusCode;

    public c(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "HttpException{status=" + statusCode + ", message=" + getMessage()
                + (getCause() != null ? ", cause=" + getCause() : "") + "}";
    }
}
