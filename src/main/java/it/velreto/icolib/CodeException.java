/*
 * An exception carrying an integer code, which stays 0 when built without one.
 */
package it.velreto.icolib;

public class CodeException extends Exception {
    public int code;

    public CodeException() {
    }

    public CodeException(int init_code) {
        code = init_code;
    }
}
