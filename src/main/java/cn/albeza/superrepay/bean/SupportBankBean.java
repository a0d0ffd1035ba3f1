/*
 * Reply listing supported banks, each given as a code and a name.
 */
package cn.albeza.superrepay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The banks supported for a card kind. The items travel in a Bundle as a Serializable list.
 */
public class SupportBankBean extends CommonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Its two String fields are Serializable as well, so the list serializes with no extra code.
     */
    public static class DataBean implements Serializable {

        private String bank_code;
        private String bank_name;

        public String getBank_code() {
            return bank_code;
        }

        public String getBank_name() {
            return bank_name;
        }
    }
}
