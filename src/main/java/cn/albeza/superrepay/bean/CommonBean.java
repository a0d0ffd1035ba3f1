/*
 * Base for every reply bean here; subclasses add a data field and inherit status and msg together
 * with their setters.
 */
package cn.albeza.superrepay.bean;

import java.io.Serializable;

/**
 * The common reply head: status ("200" is success) and msg. Reply beans extend it for their data.
 * It is Serializable so that subclasses passed through a Bundle keep both fields.
 */
public class CommonBean implements Serializable {

    /**
     * Kept as a String, so a numeric 200 would never equal the text "200".
     */
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
