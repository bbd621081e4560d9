package com.fenletix.model;

/**
 * Mutable holder for every non-login answer. WebApi fills it from the JSON fields code, message,
 * orderid and otype, each an empty string when absent, and toString shows all four.
 */
public class PayData {
    private String code;
    private String message;
    private String orderid;
    private String otype;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOtype() {
        return otype;
    }

    public void setOtype(String otype) {
        this.otype = otype;
    }

    @Override
    public String toString() {
        return "PayData{code=" + code + ", message=" + message + ", orderid=" + orderid
                + ", otype=" + otype + "}";
    }
}
