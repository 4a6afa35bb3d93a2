/*
 * Unchecked exception that carries an HTTP-style status code with its message. Lombok @Data
 * generates the code accessor.
 */
package com.solmeren.gcpaas.core.exception;

import lombok.Data;

/**
 * GC-PaaS系统统一异常
 */
@Data
public class PaasException extends RuntimeException {

    /**
     * Stays 500 unless a constructor that takes a code is used.
     */
    private int code = 500;

    public PaasException(String msg) {
        super(msg);
    }

    public PaasException(String msg, Throwable e) {
        super(msg, e);
    }

    public PaasException(String msg, int code) {
        super(msg);
        this.setCode(code);
    }

    public PaasException(String msg, int code, Throwable e) {
        super(msg, e);
        this.setCode(code);
    }
}
