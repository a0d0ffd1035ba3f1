/*
 * Common reply envelope that Gson fills from the server's JSON. Gson fills body as a map, list,
 * string or number, whichever the JSON holds.
 */
package com.albeza.v2_pay_library.model;

/**
 * Reply envelope {"header":{"succeed":..,"errMsg":..,"error":..},"body":..}, read with Gson. The
 * body may be an object, an array or a string; callers that need its fields read it again with
 * org.json.
 */
public class JsonHeader {

    private HeaderEntity header;
    private Object body;

    public HeaderEntity getHeader() {
        return header;
    }

    public Object getBody() {
        return body;
    }

    public static class HeaderEntity {
        /**
         * A primitive, so a reply without succeed reads as false, which means failure.
         */
        private boolean succeed;
        private String errMsg;
        private String error;

        public boolean getSucceed() {
            return succeed;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getError() {
            return error;
        }
    }
}
