/*
 * Maps a reply whose data object wraps a second data list, so callers read getData().getData();
 * status and msg come from CommonBean. The fields have getters only and are null when the reply
 * omits them.
 */
package cn.albeza.superrepay.model;

import java.util.List;

import cn.albeza.superrepay.bean.CommonBean;

/**
 * The banner list: image, link and name of each banner.
 */
public class BannerInfo extends CommonBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String imageUrl;
            private String httpUrl;
            private String bannerName;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getHttpUrl() {
                return httpUrl;
            }

            public String getBannerName() {
                return bannerName;
            }
        }
    }
}
