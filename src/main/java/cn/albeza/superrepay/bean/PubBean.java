/*
 * Public-configuration reply that wraps data twice; reach the update fields as
 * getData().getData().
 */
package cn.albeza.superrepay.bean;

/**
 * Version and public configuration reply. The update fields sit two data levels deep:
 * update_flag ("1" prompt, "2" forced), app_url and update_remark.
 */
public class PubBean extends CommonBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            /**
             * Compare it as text. Values other than "1" and "2" match neither the prompt case nor
             * the forced case.
             */
            private String update_flag;
            /**
             * app_url and update_remark are only read here; this class does not check them.
             */
            private String app_url;
            private String update_remark;

            public String getUpdate_flag() {
                return update_flag;
            }

            public String getApp_url() {
                return app_url;
            }

            public String getUpdate_remark() {
                return update_remark;
            }
        }
    }
}
