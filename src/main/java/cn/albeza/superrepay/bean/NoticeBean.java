/*
 * Reply with two data levels: data wraps a list that is also named data, whose items hold a title
 * and a creation time.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * One page of system notices: title and creation time of each.
 */
public class NoticeBean extends CommonBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        /**
         * The inner list. Reach it as getData().getData(), checking the outer level for null
         * first.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String title;
            private String create_time;

            public String getTitle() {
                return title;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
