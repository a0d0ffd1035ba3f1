/*
 * Login reply with fourteen string fields in data, readable only through getters. The identifier
 * fields come in forms with and without a _core or un_ part, and this class keeps them apart
 * without relating them.
 */
package cn.albeza.superrepay.bean;

/**
 * Login reply (password or WeChat login): the merchant and user fields stored in UserInfo.
 * pay_pwd "0" means no pay password has been set.
 */
public class LoginBean extends CommonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept as a String like the other fields; this class gives it no fixed set of values.
         */
        private String jumpActivate;
        private String user_name;
        private String merchant_name_core;
        private String merchant_no;
        private String merchant_no_core;
        private String un_merchant_no;
        private String id_card_no;
        /**
         * openid, unionid, headimgurl and nickname carry the names of WeChat's user profile
         * fields.
         */
        private String openid;
        private String unionid;
        private String headimgurl;
        private String nickname;
        /**
         * servicePhone and companyName are display texts passed on as received.
         */
        private String servicePhone;
        private String companyName;
        /**
         * A text code; compare it with "0" using equals.
         */
        private String pay_pwd;

        public String getJumpActivate() {
            return jumpActivate;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMerchant_name_core() {
            return merchant_name_core;
        }

        public String getMerchant_no() {
            return merchant_no;
        }

        public String getMerchant_no_core() {
            return merchant_no_core;
        }

        public String getUn_merchant_no() {
            return un_merchant_no;
        }

        public String getId_card_no() {
            return id_card_no;
        }

        public String getOpenid() {
            return openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getServicePhone() {
            return servicePhone;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getPay_pwd() {
            return pay_pwd;
        }
    }
}
