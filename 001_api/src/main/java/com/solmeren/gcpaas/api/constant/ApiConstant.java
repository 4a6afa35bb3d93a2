/*
 * Shared constants for the API module, grouped as nested interfaces and one enum: the root group
 * and root parent ids, authentication type names, the publish status, log-persistence and
 * log-status flags, response content types, and HTTP status/message pairs. Fields declared in an
 * interface are implicitly public static final, so callers read them by path, such as
 * ApiConstant.Api.ROOT_GROUP_ID.
 */
package com.solmeren.gcpaas.api.constant;

public interface ApiConstant {

    interface Api {
        /**
         * 根分类ID
         */
        String ROOT_GROUP_ID = "1";

        interface AuthenticationType {
            String NONE = "none";
            String AK_SK = "AK/SK";
        }

        interface status {
            Integer PUBLISH = 1;
        }

        interface ParentId {
            String ROOT_PARENT_ID = "0";
        }

        /**
         * 是否持久化日志
         */
        interface PersistentLog {
            /**
             * These are boxed Integers, so compare them with equals as ApiRunController does.
             * YES.equals(null) returns false rather than throwing when an entity field is unset.
             */
            Integer YES = 1;
            Integer NO = 0;
        }
    }

    interface ContentType {
        /**
         * Both content types carry an explicit utf-8 charset.
         */
        String JSON = "application/json;charset=utf-8";
        String TEXT = "text/plain;charset=utf-8";
    }


    interface Log {
        interface Status {
            Integer SUCCESS = 1;
            Integer ERROR = 0;
        }
    }

    /**
     * 请求响应状态码
     */
    enum Response {
        /**
         * 404 未找到
         */
        NOT_FOUND(404, "\u63a5\u53e3\u672a\u627e\u5230"),
        /**
         * 405 方法不支持
         */
        METHOD_NOT_ALLOWED(405, "\u4e0d\u652f\u6301\u8be5\u8bf7\u6c42\u65b9\u5f0f"),
        /**
         * 接口未发布
         */
        OFFLINE(404, "\u63a5\u53e3\u672a\u53d1\u5e03"),
        /**
         * 未知错误
         */
        UNKOW_ERROR(500, "\u672a\u77e5\u9519\u8bef,\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u770b\u8be6\u7ec6\u65e5\u5fd7"),
        /**
         * 认证失败
         */
        AUTH_FAIL(401, "\u8ba4\u8bc1\u5931\u8d25");
        /**
         * The HTTP status code paired with each constant. OFFLINE and NOT_FOUND both carry 404 and
         * differ only in desc.
         */
        public Integer status;

        public String desc;

        Response(Integer status, String desc) {
            this.status = status;
            this.desc = desc;
        }
    }
}
