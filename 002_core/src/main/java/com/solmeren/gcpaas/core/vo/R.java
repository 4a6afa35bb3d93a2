package com.solmeren.gcpaas.core.vo;

import lombok.Data;

/**
 * 统一响应结果
 */
@Data
public class R<T> {

    private int code;

    private String msg;

    private T data;

    public static <T> R<T> success() {
        return success(null);
    }

    public static <T> R<T> success(T data) {
        R<T> r = new R<>();
        r.setCode(200);
        r.setMsg("success");
        r.setData(data);
        return r;
    }

    public static <T> R<T> error(String msg) {
        R<T> r = new R<>();
        r.setCode(500);
        r.setMsg(msg);
        return r;
    }
}
