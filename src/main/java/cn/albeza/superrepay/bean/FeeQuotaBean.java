/*
 * Reply listing one entry per payment channel, each with its rate and limits as text. Entries are
 * told apart only by service_type.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * Rates and limits per payment channel. service_type "10002" is Alipay, "10003" WeChat, "10004"
 * quick pay and "6" NFC.
 */
public class FeeQuotaBean extends CommonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Compared as text. A code outside the four listed matches none of the channels.
         */
        private String service_type;
        /**
         * All rates and limits are strings. Parse them before doing arithmetic; Double.parseDouble
         * throws on empty text.
         */
        private String mer_rate;
        private String single_count_amount;
        private String single_daycard_amount;
        private String single_daycard_count;
        private String single_day_amount;

        public String getService_type() {
            return service_type;
        }

        public String getMer_rate() {
            return mer_rate;
        }

        public String getSingle_count_amount() {
            return single_count_amount;
        }

        public String getSingle_daycard_amount() {
            return single_daycard_amount;
        }

        public String getSingle_daycard_count() {
            return single_daycard_count;
        }

        public String getSingle_day_amount() {
            return single_day_amount;
        }
    }
}
