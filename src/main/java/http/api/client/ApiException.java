package http.api.client;

/**
 * A call the server answered but refused (code other than 0). The message is the server's msg.
 */
public class ApiException extends RuntimeException {

    public ApiException(String msg) {
        super(msg);
    }
}
