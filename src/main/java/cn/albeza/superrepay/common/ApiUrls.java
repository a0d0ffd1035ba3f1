/*
 * Holds the request addresses the app calls as public static strings. Most are built by appending
 * an endpoint path to baseUrl, and many are paired with a short string id declared beside them.
 * All these concatenations run once, in declaration order, when the class is first loaded. So
 * baseUrl must be declared before the fields that use it, and a later assignment to baseUrl leaves
 * the URLs already built unchanged. Some entries are format patterns or prefixes that callers
 * finish with String.format or by appending a value, and buildCommonHeaders assembles a map of
 * client headers from device and resource values.
 */
package cn.albeza.superrepay.common;

import android.content.Context;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.net.UrlManager;
import com.ralmemex.android.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * apiurl
 */
public class ApiUrls {

    /**
     * Prefix for nearly every URL below. It is read by those initializers only at class load, so
     * reassigning this non-final field afterwards rebuilds none of them. Each endpoint path is
     * appended directly with no separator, so the value must keep its trailing slash.
     */
    public static String baseUrl = "https://repay.example/";

    /**
     * Like most entries here, the URL pairs with the Id string on the next line. The id has no
     * link to the path, so a pair stays consistent only if both lines are edited together.
     */
    public static String createMobileCodeUrl = baseUrl + "merchant/createMobileCode";
    public static String createMobileCodeId = "001";

    public static String verifyRegisterUrl= baseUrl + "user/verifyRegister";
    public static String verifyRegisterId = "002";

    public static String registerUrl=  baseUrl + "user/register";
    public static String registerId = "003";

    public static String pwdMobileCodeUrl=  baseUrl + "user/pwdMobileCode";
    public static String pwdMobileCodeId = "004";

    public static String updatePwdUrl=  baseUrl + "user/updatePwd";
    public static String updatePwdId = "005";

    public static String checkActivationCodeUrl=  baseUrl + "merchant/checkActivationCode";//步骤2、验证激活码
    public static String checkActivationCodeId = "006";

    public static String checkCardUrl=  baseUrl + "merchant/checkCard"; //步骤3、验证信用卡
    public static String checkCardId = "007";

    public static String getBankAndCnapUrl=  baseUrl + "merchant/getBankAndCnap";
    public static String getBankAndCnapId = "008";


    public static String dfCreditCardUrl= baseUrl + "merchant/dfCreditCard";
    public static String dfCreditCardId= "009";

    public static String merInfoAddUrl= baseUrl + "merchant/merInfoAdd"; // 提交所有信息完成注册
    public static String merInfoAddId="0010";

    public static String updateMobileOrPwdCheckUrl= baseUrl + "user/updateMobileOrPwdCheck"; // 验证当前手机号和验证码
    public static String updateMobileOrPwdCheckId="011";

    public static String updateMobileNoUrl= baseUrl + "user/updateMobileNo"; // 提交新的手机号和验证码来修改手机号
    public static String updateMobileNoId="012";

    public static String setUpdatePwdUrl= baseUrl + "user/setUpdatePwd"; // 确认设置新的登陆密码或支付密码
    public static String setUpdatePwdId="013";

    public static String loginUrl= baseUrl + "user/login";// 登陆
    public static String loginId="014";

    public static String getVersionInfoUrl= baseUrl + "versionController/getVersionInfo";
    public static String getVersionInfoId="015";

    public static String creditCardAddUrl= baseUrl + "merchant/creditCardAdd"; // 添加信用卡信息
    public static String creditCardAddId="016";

    /**
     * Format pattern with one %s slot for the agreement name: String.format(agreementUrlFormat,
     * "x") yields baseUrl followed by agreement/agreement_x.html.
     */
    public static String agreementUrlFormat= baseUrl + "agreement/agreement_%s.html"; // 会员协议/商家入网协议

    public static String weixinLoginId="016";

    public static String weixinAuthLoginUrl= baseUrl + "user/weixin_auth_login";// 微信绑定登陆
    public static String weixinAuthLoginId="017";

    /**
     * Absolute address not built from baseUrl, so changing baseUrl leaves it pointing at the same
     * host.
     */
    public static String bankcardOcrUrl= "https://cloudapi.linkface.cn/ocr/parse_bankcard_ocr_result";
    public static String bankcardOcrId = "018";


    public static String isGatherServiceUrl= baseUrl + "merchant/isGatherService";
    public static String isGatherServiceId = "019";

    public static String gatherServiceUrl= baseUrl + "merchant/gatherService";
    public static String gatherServiceId = "020";

    public static String merInfoAddIssuedUrl= baseUrl + "core2/merchant/merInfoAddIssued";// 最新提交接口
    public static String merInfoAddIssuedId="021";

    public static String baseInfoCheckUrl= baseUrl + "core2/merchant/BaseInfoCheck";// 商户注册-基础信息验证接口
    public static String baseInfoCheckId="022";

    public static String repayUpdateMerInfoUrl = baseUrl + "core2/merchant/repayUpdateMerInfo";//修改信息提交接口
    public static String repayUpdateMerInfoId="023";

    public static String repayfailMerComboUrl = baseUrl + "core2/merchant/repayfailMerCombo";//机构产品接口
    public static String repayfailMerComboId="024";

    /**
     * Used as a whole fixed string with its query already in place, and not derived from baseUrl.
     */
    public static String openH5Url="http://openh5.partner.example/open/wx/index!index.action?merchantKey=YOUR_MERCHANT_KEY";//开店宝h5

    /**
     * Two positional %s slots filled in order, identity number first and organization id second,
     * as in String.format(borrowRecordUrlFormat, idNo, orgId); swapping the arguments swaps the
     * query values.
     */
    public static String borrowRecordUrlFormat="http://djts.partner.example/loan/wx/borrowRecord!borrowPaymentRecords.action?identityNumber=%s&orgId=%s";//借款记录，identityNumber:身份证,orgId:机构

    public static String checkNfcUrl = baseUrl + "core2/repay/checkNFC";//验证设备是否支持NFC
    public static String checkNfcId="025";

    public static String shopOrderShowUrl = baseUrl + "core2/mer/shopOrderShow";// 商户入账流水-列表查看接口
    public static String shopOrderShowId="026";

    public static String bpInfoAddUrl = baseUrl + "core2/repay/bpInfoAdd";
    public static String bpInfoAddId="027";

    public static String getAcqMerchatTypeListUrl = baseUrl + "core2/mer/getAcqMerchatTypeList.do";//行业类型列表
    public static String getAcqMerchatTypeListId = "028";

    /**
     * Unlike its neighbours, this prefix is baseUrl passed through UrlManager's convertUrl at
     * class load. The string ends with key=, so the key value must be appended to complete the
     * query.
     */
    public static String createPicCodeUrl = UrlManager.getInstance().convertUrl(baseUrl) + "merchant/createPicCode?key=";// 生成图片验证码
    public static String newCreateMobileCodeUrl = baseUrl + "merchant/newCreateMobileCode";// 生成手机验证码
    public static String newCreateMobileCodeId = "029";

    public static String getCreatePlanDataUrl = baseUrl + "merRepay/getCreatePlanData";// 获取创建计划所需的数据接口
    public static String getCreatePlanDataId = "030";

    /**
     * Copies baseUrl's value at class load; a later change to baseUrl is not reflected here.
     */
    public static String baseUrlString=baseUrl+"";
    public static String insuranceProductUrl="http://icorepams.pingan.com.cn/mobile_single_insurance/queryProductDetails.do?account=YOUR_ACCOUNT&productCode=A8020150326000002003";//保险
    /**
     * Ends with token=, so a token value has to be appended to complete the query; like the line
     * above, it is fixed and independent of baseUrl.
     */
    public static String zhonganPromoteUrl = "https://ztg.zhongan.com/promote/entrance/promoteEntrance.do?redirectType=h5&promotionCode=YOUR_PROMOTION_CODE&productCode=PRD160341670013&promoteCategory=single_product&token=";// 众安保险

    /**
     * From here through queryMyCardByAppUrl the URLs have no matching id field.
     */
    public static String getBannerListUrl = baseUrl + "merchant/getBannerList";//banner
    public static String hasAccUrl = baseUrl + "merchant/hasAcc";//查询商户是否有默认到账卡
    public static String bindAccCardUrl = baseUrl + "merchant/bindAccCard";//绑定商户到账卡
    public static String clientCashUrl = baseUrl + "postalCash/clientCash";//提现
    public static String merCardListUrl = baseUrl + "merchant/merCardList";//查询默认到账卡信息
    public static String accInfoUrl = baseUrl + "merchant/accInfo";//首页商户到账信息
    public static String getAppNoticeUrl = baseUrl + "notice/getAppNotice";//公告
    public static String quickPayUrl= baseUrl + "quickPay";//生成支付参数
    public static String creditCardListUrl= baseUrl + "client/creditCardList";//查询商户绑定信用卡
    public static String queryMyCardByAppUrl = baseUrl + "merchant/queryMyCardByApp";//查询商户绑定信用卡


    /**
     * This group declares each id before its URL, the reverse of the earlier entries, and numbers
     * its ids from 201.
     */
    public static String debitCardAddId="201";
    public static String debitCardAddUrl= baseUrl + "merchant/debitCardAdd"; // 添加储蓄卡信息
    public static String updateCardId="202";
    public static String updateCardUrl= baseUrl + "merchant/updateCard"; // 修改默认到账卡
    public static String delCardId="203";
    public static String delCardUrl= baseUrl + "merchant/delCard"; // 删除默认到账卡

    //创建(预览)还款计划(计划)
    public static String previewPlanId="204";
    public static String previewPlanUrl= baseUrl + "merRepay/previewPlan";
    public static String appGenerateRepayPlanId="205";
    /**
     * Uses the explicit positional slot %1$s between merRepay/ and /appGenerateRepayPlan:
     * String.format(appGenerateRepayPlanUrlFormat, "42") yields baseUrl followed by
     * merRepay/42/appGenerateRepayPlan.
     */
    public static String appGenerateRepayPlanUrlFormat= baseUrl + "merRepay/%1$s/appGenerateRepayPlan";
    public static String appQueryOrderInfoId="206";
    /**
     * Ends with a slash, so a path segment is appended directly after it to form the request
     * address.
     */
    public static String appQueryOrderInfoUrl= baseUrl + "appQueryOrderInfo/";
    public static String hasTokenId="207";
    public static String hasTokenUrl = baseUrl + "client/hasToken";//判断登陆是否过期
    //确认一键登陆支付
    public static String confirmPayUrl= baseUrl + "hlb/confirmPay";

    public static String getMerchantDetailUrl= baseUrl + "gather/getMerchantDetail";//获取商户信息

    public static String mobileCodeUrl= baseUrl + "core2/mer/user/mobileCode.do";//手机验证码获取
    public static String verifyMobileCodeUrl= baseUrl + "core2/mer/user/verifyMobileCode";//手机验证
    public static String userValidationPayPwdUrl= baseUrl + "core2/userUpdateController/userValidationPayPwd";//支付密码认证
    public static String commitPayPwdUrl= baseUrl + "core2/userUpdateController/commitPayPwd";//支付密码提交
    public static String getMerCreditCardUrl= baseUrl + "core2/creditCard/getMerCreditCard";//获取银行卡信息

    public static String getGatherCodeUrl= baseUrl + "core2/gather/getGatherCode";//快捷支付信息获取
    public static String preFastPayUrl= baseUrl + "core2/preFastPay";//快捷支付确认
    public static String valFastPayUrl= baseUrl + "core2/valFastPay";//快捷支付提交
    public static String getBankNameUrl= baseUrl + "core2/creditCard/getBankName";//获取开户行

    public static String addCreditCardUrl= baseUrl + "core2/creditCard/addCreditCard";//添加信用卡

    /**
     * A relative path, not a full URL: it starts with a slash and ends with ?, so it goes after a
     * host and is followed by query parameters.
     */
    public static String gatherProcessPath="/gather/gatherProcess?";//收款进度详情

    public static String getMerchantRateUrl= baseUrl + "gather/getMerchantRate";//获取商户费率

    public static String showSettlementAccountUrl= baseUrl + "core2/card/showSettlementAccount";//查询到账卡
    public static String updateRepaySettlementAccountUrl= baseUrl + "core2/card/updateRepaySettlementAccount";//修改到账卡

    public static String loadPlanChangeTimeUrl= baseUrl + "merRepay/loadPlanChangeTime";//选择还款计划

    public static String getWhiteCardInfoUrl= baseUrl + "whiteCard/getWhiteCardInfo";//获取白卡接口

    public static String getMerFullRepayPlanUrl= baseUrl + "merRepay/getMerFullRepayPlan";//快速发布接口

    public static String loadPublicDataUrl= baseUrl + "merRepay/loadPublicData";//loadPublicData

    public static String getSupportCardUrl= baseUrl + "merchant/getSupportCard";//支持的信用卡列表

    public static String beeAgreementUrl= baseUrl + "agreement/bee-agreement.html";//蜜蜂计划
    public static String beeAgreementId="229";

    /**
     * Builds a fresh HashMap on every call, so callers can add or remove entries without affecting
     * one another. Context must be non-null, since five of the seven values are read through it.
     */
    public static Map<String, String> buildCommonHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("osVersion", DeviceUtils.getOsVersion());
        // appName is read from the app_name resource of the fully qualified R class named inline,
        // not from the imported R used by the lines below.
        headers.put("appName", context.getString(com.linkface.ocr.R.string.app_name));
        // The only constant header; every other value depends on the device or the packaged
        // resources.
        headers.put("platform", "android");// terminal
        headers.put("clientVersion", DeviceUtils.getVersionName(context));// 版本号
        // oem_no, team_id and app_type all come from string resources, so they change with the
        // packaged resources rather than with code here.
        headers.put("oemNo", context.getString(R.string.oem_no));
        headers.put("teamId", context.getString(R.string.team_id));//渠道ID
        headers.put("appType",context.getString(R.string.app_type));
        return headers;
    }

    //商户列表查询接口
    public static final String getAppMerRepayPlanUrl= baseUrl + "merRepay/getAppMerRepayPlan";
    //商户还款计划接口
    public static final String getRepayPlanInfoUrl= baseUrl + "merRepay/getRepayPlanInfo";
    //终止支付
    public static final String stopPlanUrlFormat= baseUrl + "merRepay/%s/stop";
    //提现历史记录接口
    public static final String getAppWithdrawHisListUrl= baseUrl + "withdrawHis/getAppWithdrawHisList";
    //还款计划执行详情页
    public static final String getAppMerRepayPlanDetailUrl= baseUrl + "merRepay/getAppMerRepayPlanDetail";
    //首页收款记录
    public static final String selectCollectionRecordUrl= baseUrl + "gather/selectCollectionRecordV22";
    //查询首页收款记录详情
    public static final String selectCollectionRecordDetailUrl= baseUrl + "gather/selectCollectionRecordDetailV22";
    //获取代才
    public static final String querySettleUrl= baseUrl + "gather/querySettle";
    //查询代才详情
    public static final String settleDetailUrl= baseUrl + "gather/settleDetail";
    //还款计划列表接口
    public static final String getAppMerRepayPlanByAccountNoUrl= baseUrl + "merRepay/getAppMerRepayPlanByAccountNo";


}
