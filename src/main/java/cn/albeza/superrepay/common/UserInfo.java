/*
 * Holds the signed-in user's profile as one process-wide instance, which UserApi fills from login
 * responses. saveToStorage persists it as a serialized string under the "user_info" preference.
 * loadFromStorage restores it after a restart, and clearStorage drops both the in-memory and the
 * stored copy.
 */
package cn.albeza.superrepay.common;

import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.util.PrefsUtils;
import com.ralmemex.android.util.SerializeUtils;

import java.io.Serializable;

/**
 * Serializable is needed because the whole object is stored through SerializeUtils. No
 * serialVersionUID is declared, so changing the fields can make strings stored earlier fail to
 * deserialize.
 */
public class UserInfo implements Serializable {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile UserInfo instance = null;
    private String mobile;
    /**
     * Has no setter here, so it holds a value only if one came in through a deserialized stored
     * copy.
     */
    private String userId;
    private String jumpActivate;
    private String userName;
    private String merchantNameCore;
    private String merchantNo;
    private String merchantNoCore;
    private String unMerchantNo;
    private String idCardNo;
    private String openId;
    private String headImgUrl;
    private String nickname;
    private String servicePhone;
    private String companyName;
    private String unionId;
    /**
     * Kept as the server sent it and serialized together with the other fields.
     */
    private String payPwd;
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getJumpActivate() {
        return jumpActivate;
    }
    public void setJumpActivate(String jumpActivate) {
        this.jumpActivate = jumpActivate;
    }
    public String getMerchantNo() {
        return merchantNo;
    }
    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }
    public String getUnMerchantNo() {
        return unMerchantNo;
    }
    public void setUnMerchantNo(String unMerchantNo) {
        this.unMerchantNo = unMerchantNo;
    }
    public void setOpenId(String openId) {
        this.openId = openId;
    }
    public String getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getIdCardNo() {
        return idCardNo;
    }
    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }
    public String getHeadImgUrl() {
        return headImgUrl;
    }
    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
    public String getServicePhone() {
        return servicePhone;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getUnionId() {
        return unionId;
    }
    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }
    public String getMerchantNoCore() {
        return merchantNoCore;
    }
    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
    public String getMerchantNameCore() {
        return merchantNameCore;
    }
    public void setMerchantNoCore(String merchantNoCore) {
        this.merchantNoCore = merchantNoCore;
    }
    public String getCompanyName() {
        return companyName;
    }
    public void setMerchantNameCore(String merchantNameCore) {
        this.merchantNameCore = merchantNameCore;
    }
    public String getPayPwd() {
        return payPwd;
    }
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    /**
     * Creates an empty instance without reading storage. If this runs before loadFromStorage in a
     * new process, loadFromStorage then returns this empty instance instead of the stored copy.
     */
    public static UserInfo getInstance() {
        if (null == instance)
            synchronized (UserInfo.class) {
                if (null == instance)
                    instance = new UserInfo();
            }
        return instance;
    }
    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }
    private UserInfo() {
    }
    /**
     * Returns the in-memory instance if one exists. Otherwise it deserializes the stored string
     * and makes that the shared instance, and it returns null when nothing is stored.
     */
    public static UserInfo loadFromStorage() {
        if (null == instance) {
            String cacheInfo = PrefsUtils.getString("user_info");
            if (cacheInfo == null) {
                return null;
            }
            instance = (UserInfo) SerializeUtils.deserialize(cacheInfo);
        }
        return instance;
    }
    public void saveToStorage() {
        // Writes the static instance, not this. After clearStorage has nulled it, a call on a
        // reference still held elsewhere only logs.
        if (instance != null) {
            PrefsUtils.putString("user_info", SerializeUtils.serialize(instance));
        } else {
            LogUtils.log("保存用户信息失败");
        }
    }
    /**
     * Clears memory and preferences together, so the next getInstance or loadFromStorage cannot
     * bring back the old profile.
     */
    public static void clearStorage() {
        instance = null;
        PrefsUtils.remove("user_info");
    }
}
