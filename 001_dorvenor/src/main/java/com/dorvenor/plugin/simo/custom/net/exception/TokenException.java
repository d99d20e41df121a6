package com.dorvenor.plugin.simo.custom.net.exception;

/** The server refused the request because the login token is missing or expired. */
public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}
