/*
 * Holds a parsed reply through getters only. Nothing in this class sets the fields, so they stay
 * null unless filled by deserialisation.
 */
package cn.albeza.superrepay.model;

import com.albeza.v2_pay_library.model.JsonHeader;

import java.util.List;

import cn.albeza.superrepay.bean.AcqMerTypeEntity;

/**
 * The merchant categories of the acquirer, in the header/body reply form: the header as in
 * JsonHeader, the body a list of categories (sys_value, sys_name).
 */
public class AcqMerTypeInfo {

    private JsonHeader.HeaderEntity header;
    private List<AcqMerTypeEntity> body;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }

    public List<AcqMerTypeEntity> getBody() {
        return body;
    }
}
