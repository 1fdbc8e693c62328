// Stand-in for the maker's Nimble SDK (not available): the error type of Nimble callbacks and broadcasts.
package com.ea.nimble;

/**
 * An error with a numeric code and a message. It is Serializable (through Exception) because identity
 * broadcasts carry it as the "error_object" extra.
 */
public class Error extends Exception {

    /** Error codes of the core components. */
    public enum Code {
        NETWORK_NO_CONNECTION(1),
        SYNERGY_GET_DIRECTION_TIMEOUT(2);

        private final int value;

        Code(int value) {
            this.value = value;
        }
    }

    private final int code;

    public Error(Code code, String message) {
        this(code.value, message);
    }

    protected Error(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + getMessage();
    }
}
