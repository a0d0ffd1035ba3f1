/*
 * Stand-in for the app's server (ApiUrls.baseUrl, https://repay.example/): the endpoints the app
 * calls, each computed from the state in StubData and the request. Replies use the envelopes the
 * app's parsers read (StubReply): A {status, msg, data} for the legacy paths, B {header, body} for
 * the core2 paths that PayPwd1Act and QuickPay1Act read through JsonHeader/AcqMerTypeInfo.
 */
package cn.albeza.superrepay.stub;

import cn.albeza.superrepay.stub.StubData.Collection;
import cn.albeza.superrepay.stub.StubData.CreditCard;
import cn.albeza.superrepay.stub.StubData.DebitCard;
import cn.albeza.superrepay.stub.StubData.FeeQuota;
import cn.albeza.superrepay.stub.StubData.Order;
import cn.albeza.superrepay.stub.StubData.Plan;
import cn.albeza.superrepay.stub.StubData.PlanItem;
import cn.albeza.superrepay.stub.StubData.ShopOrder;
import cn.albeza.superrepay.stub.StubData.User;
import cn.albeza.superrepay.stub.StubData.Withdrawal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static cn.albeza.superrepay.stub.StubData.DAY;
import static cn.albeza.superrepay.stub.StubData.TIME;
import static cn.albeza.superrepay.stub.StubData.money;
import static cn.albeza.superrepay.stub.StubReply.NO_DATA;
import static cn.albeza.superrepay.stub.StubReply.envelopeA;
import static cn.albeza.superrepay.stub.StubReply.fail;
import static cn.albeza.superrepay.stub.StubReply.obj;
import static cn.albeza.superrepay.stub.StubReply.ok;
import static cn.albeza.superrepay.stub.StubReply.refuse;
import static cn.albeza.superrepay.stub.StubReply.succeed;

/**
 * Maps each request path to a handler that reads parameters through StubRequest.p, checks and
 * changes the shared StubData state held in d, and answers with a StubReply; fixed paths go
 * through the switch, the plan-generate, plan-stop and order paths through the three patterns, and
 * any other path falls to resource for apk archives, banner images, the gather page, html pages or
 * a 404. Several flows need a set order of calls: an SMS code from sendSms or payPwdSms is checked
 * by smsToToken or payPwdVerify, whose one-time token updatePwd or payPwdCommit then spends. A
 * perfect plan (type 3) must first be previewed, which stores a draft that generatePlan consumes,
 * and payPlan then needs the batch number and duplicate time stamp that generatePlan returned. A
 * card collection goes through gatherCode, then preFastPay (status 1) and then valFastPay (status
 * 2). Amounts are BigDecimal, with fees rounded half-up to two places.
 */
class AppRoutes {

    static final String BASE = "https://repay.example/";
    private static final int PAGE = 10;
    private static final Pattern GENERATE = Pattern.compile("merRepay/([^/]+)/appGenerateRepayPlan");
    private static final Pattern STOP = Pattern.compile("merRepay/([^/]+)/stop");
    private static final Pattern ORDER = Pattern.compile("appQueryOrderInfo/(.+)");
    /** The key of the login timestamp (com.ralmemex.android.crypto.StringCipher). */
    private static final byte[] TIMESTAMP_KEY = "rAlMeMeX-CiPhEr1".getBytes(StandardCharsets.US_ASCII);

    private final StubData d;

    AppRoutes(StubData d) {
        this.d = d;
    }

    /** The app's server host, or this server addressed directly. */
    boolean serves(StubRequest r) {
        return r.host.isEmpty() || r.host.equals(TlsTunnel.HOST) || r.host.equals("localhost")
                || r.host.equals(java.net.InetAddress.getLoopbackAddress().getHostAddress()) || r.host.equals("[::1]");
    }

    StubReply handle(StubRequest r) {
        switch (r.path) {
            // start and account
            case "versionController/getVersionInfo": return version();
            case "user/login": return login(r);
            case "user/weixin_auth_login": return wechatLogin(r);
            case "merchant/createPicCode": return picCode(r);
            case "merchant/newCreateMobileCode": return sendSms(r);
            case "user/pwdMobileCode":
            case "user/updateMobileOrPwdCheck": return smsToToken(r);
            case "user/updatePwd":
            case "user/setUpdatePwd": return updatePwd(r);
            case "user/updateMobileNo": return updateMobile(r);
            case "core2/mer/user/mobileCode.do": return payPwdSms(r);
            case "core2/mer/user/verifyMobileCode": return payPwdVerify(r);
            case "core2/userUpdateController/userValidationPayPwd": return payPwdValidate(r);
            case "core2/userUpdateController/commitPayPwd": return payPwdCommit(r);
            // home and cards
            case "merchant/queryMyCardByApp": return cards(r);
            case "merchant/creditCardAdd": return addCreditCard(r);
            case "merchant/debitCardAdd": return addDebitCard(r);
            case "merchant/delCard": return deleteCard(r);
            case "merchant/bindAccCard": return bindSettlementCard(r);
            case "merchant/updateCard": return updateCard(r);
            case "merchant/getSupportCard":
            case "client/creditCardList": return creditCardList(r);
            case "merchant/getBankAndCnap": return supportBanks(r);
            case "merchant/getBannerList": return banners();
            case "gather/getMerchantRate": return feeQuota(r);
            case "gather/getMerchantDetail": return merchantDetail(r);
            // balance and withdrawal
            case "merchant/accInfo": return accInfo(r);
            case "merchant/hasAcc": return hasAcc(r);
            case "merchant/merCardList": return merCardList(r);
            case "postalCash/clientCash": return withdraw(r);
            // plans
            case "whiteCard/getWhiteCardInfo": return whiteCard(r);
            case "merRepay/loadPublicData": return publicData(r);
            case "merRepay/loadPlanChangeTime": return planChangeTime(r);
            case "merRepay/getCreatePlanData": return createPlanData(r);
            case "merRepay/previewPlan": return previewPlan(r);
            case "quickPay": return payPlan(r);
            case "merRepay/getMerFullRepayPlan": return latestFullPlan(r);
            case "merRepay/getAppMerRepayPlan": return planList(r, false);
            case "merRepay/getAppMerRepayPlanByAccountNo": return planList(r, true);
            case "merRepay/getRepayPlanInfo": return planInfo(r);
            case "merRepay/getAppMerRepayPlanDetail": return planRecords(r);
            // collection
            case "core2/mer/getAcqMerchatTypeList.do": return merchantTypes(r);
            case "core2/mer/shopOrderShow": return shopOrder(r);
            case "core2/creditCard/getMerCreditCard": return creditCardList(r);
            case "core2/gather/getGatherCode": return gatherCode(r);
            case "core2/preFastPay": return preFastPay(r);
            case "core2/valFastPay": return valFastPay(r);
            default:
                break;
        }
        Matcher m = GENERATE.matcher(r.path);
        if (m.matches()) {
            return generatePlan(r, m.group(1));
        }
        m = STOP.matcher(r.path);
        if (m.matches()) {
            return stopPlan(m.group(1));
        }
        m = ORDER.matcher(r.path);
        if (m.matches()) {
            return orderInfo(m.group(1));
        }
        return resource(r);
    }

    // ------------------------------------------------------------------ start, login, account

    private StubReply version() {
        return ok("ok", obj("data", obj("update_flag", d.updateFlag, "app_url", d.appUrl, "update_remark", d.updateRemark)));
    }

    private Map<String, Object> loginData(User u) {
        return obj("jumpActivate", u.jumpActivate, "user_name", u.name, "merchant_name_core", u.merchantName,
                "merchant_no", u.merchantNo, "merchant_no_core", u.merchantNoCore, "un_merchant_no", u.unMerchantNo,
                "id_card_no", u.idCardNo, "openid", u.openid, "unionid", u.unionid, "headimgurl", u.headimgurl,
                "nickname", u.nickname, "servicePhone", u.servicePhone, "companyName", u.companyName, "pay_pwd", u.payPwd);
    }

    private StubReply login(StubRequest r) {
        String mobile = r.p("mobile_no");
        if (mobile.isEmpty()) {
            return refuse("请输入手机号");
        }
        User u = d.users.get(mobile);
        if (u == null) {
            return refuse("该手机号未注册");
        }
        // The password arrives RSA-encrypted with a key whose private half nobody has: it is kept
        // as the opaque value it is, and only its presence can be checked.
        if (r.p("login_pwd").isEmpty()) {
            return refuse("请输入密码");
        }
        String stale = checkTimestamp(r.p("timestamp"));
        if (stale != null) {
            return refuse(stale);
        }
        u.loginPwdCipher = r.p("login_pwd");
        u.deviceId = r.p("device_id");
        return ok("登录成功", loginData(u));
    }

    /** The login timestamp is yyyyMMddHHmmss under AES/ECB/PKCS5 (StringCipher); ten minutes of drift. */
    private static String checkTimestamp(String cipherText) {
        if (cipherText.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TIMESTAMP_KEY, "AES"));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
            LocalDateTime sent = LocalDateTime.parse(plain, StubData.STAMP);
            if (Math.abs(Duration.between(sent, LocalDateTime.now()).toMinutes()) > 10) {
                return "请求已过期，请校准手机时间";
            }
            return null;
        } catch (Exception e) {
            return "请求校验失败";
        }
    }

    private StubReply wechatLogin(StubRequest r) {
        User u = null;
        String code = r.p("code");
        String unionid = r.p("unionid");
        if (!code.isEmpty()) {
            String mobile = d.wechatCodes.remove(code);
            u = mobile == null ? null : d.users.get(mobile);
        } else if (!unionid.isEmpty()) {
            for (User each : d.users.values()) {
                if (unionid.equals(each.unionid)) {
                    u = each;
                }
            }
        }
        if (u == null) {
            return refuse("微信授权失败，请使用手机号登录");
        }
        return ok("登录成功", loginData(u));
    }

    private StubReply picCode(StubRequest r) {
        return StubReply.bytes("image/png", Png.digits(d.issuePicCode(r.p("key"))));
    }

    private StubReply sendSms(StubRequest r) {
        String mobile = r.p("mobile_no");
        if (!mobile.matches("1\\d{10}")) {
            return refuse("请输入正确的手机号");
        }
        if (!StubData.md5(mobile + "YOUR_HMAC_SALT").equalsIgnoreCase(r.p("hmac"))) {
            return refuse("请求校验失败");
        }
        String type = r.p("type");
        User u = d.users.get(mobile);
        if ("1005".equals(type)) {
            // change phone: the code goes to the new number, which must be free
            if (u != null) {
                return refuse("该手机号已注册");
            }
        } else {
            if ("1002".equals(type)) {
                StubData.Code pic = d.picCodes.remove(r.p("key"));
                if (pic == null || !pic.fresh() || !pic.value.equalsIgnoreCase(r.p("pic_code"))) {
                    return refuse("图形验证码错误");
                }
            }
            if (u == null) {
                return refuse("该手机号未注册");
            }
        }
        d.issueSms(mobile, type);
        return ok("验证码已发送");
    }

    /** Checks the SMS code of a registered mobile and answers a one-time token in data.code. */
    private StubReply smsToToken(StubRequest r) {
        String mobile = r.p("mobile_no");
        if (d.users.get(mobile) == null) {
            return refuse("该手机号未注册");
        }
        if (r.p("mobile_code").isEmpty()) {
            return refuse("请输入验证码");
        }
        String err = d.checkSms(mobile, r.p("mobile_code"));
        if (err != null) {
            return refuse(err);
        }
        return ok("验证成功", obj("code", d.issueToken(mobile, "pwd")));
    }

    private StubReply updatePwd(StubRequest r) {
        String mobile = r.p("mobile_no");
        User u = d.users.get(mobile);
        if (u == null) {
            return refuse("该手机号未注册");
        }
        if (r.p("login_pwd").isEmpty()) {
            return refuse("请输入新密码");
        }
        if (!d.useToken(r.p("mobile_code"), mobile, "pwd")) {
            return refuse("验证码已失效，请重新获取");
        }
        u.loginPwdCipher = r.p("login_pwd");
        return ok("修改成功");
    }

    private StubReply updateMobile(StubRequest r) {
        User u = d.users.get(r.p("mobile_no"));
        if (u == null) {
            return refuse("原手机号未注册");
        }
        String newMobile = r.p("newMobileNo");
        if (!newMobile.matches("1\\d{10}")) {
            return refuse("请输入正确的手机号");
        }
        if (d.users.containsKey(newMobile)) {
            return refuse("该手机号已注册");
        }
        String err = d.checkSms(newMobile, r.p("mobile_code"));
        if (err != null) {
            return refuse(err);
        }
        d.users.remove(u.mobile);
        u.mobile = newMobile;
        d.users.put(newMobile, u);
        return ok("修改成功");
    }

    private StubReply payPwdSms(StubRequest r) {
        String mobile = r.p("mobile");
        if (d.users.get(mobile) == null) {
            return fail("该手机号未注册");
        }
        d.issueSms(mobile, r.p("type"));
        return succeed(null);
    }

    /** On success the body is a one-time token (a string) that commitPayPwd takes as sms_code. */
    private StubReply payPwdVerify(StubRequest r) {
        String mobile = r.p("mobile");
        if (d.users.get(mobile) == null) {
            return fail("该手机号未注册");
        }
        if (r.p("code").isEmpty()) {
            return fail("请输入验证码");
        }
        String err = d.checkSms(mobile, r.p("code"));
        if (err != null) {
            return fail(err);
        }
        return succeed(d.issueToken(mobile, "paypwd"));
    }

    /**
     * The old pay password arrives RSA-encrypted and cannot be compared: the user must have one,
     * and the check leaves a one-time grant that commitPayPwd (without sms_code) takes.
     */
    private StubReply payPwdValidate(StubRequest r) {
        String mobile = r.p("mobile");
        User u = d.users.get(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if ("0".equals(u.payPwd)) {
            return fail("尚未设置支付密码");
        }
        if (r.p("password").isEmpty()) {
            return fail("请输入原支付密码");
        }
        d.issueToken(mobile, "paypwd-old");
        return succeed(null);
    }

    private StubReply payPwdCommit(StubRequest r) {
        User u = d.users.get(r.p("mobile"));
        if (u == null) {
            u = d.merchant(r.p("merchantNo", "merNo"));
        }
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (r.p("password").isEmpty()) {
            return fail("请输入支付密码");
        }
        String token = r.p("sms_code");
        boolean granted = !token.isEmpty() ? d.useToken(token, u.mobile, "paypwd") : d.useAnyToken(u.mobile, "paypwd-old");
        if (!granted) {
            return fail("验证已失效，请重新验证");
        }
        u.payPwd = "1";
        u.payPwdCipher = r.p("password");
        return succeed(null);
    }

    // ------------------------------------------------------------------ cards

    private User mer(StubRequest r) {
        return d.merchant(r.p("merchantNo", "merNo", "merchant_no", "merchant_no_core"));
    }

    private String cardStatus(CreditCard c) {
        Plan p = d.runningPlan(c, LocalDate.now());
        return p == null ? "0" : p.status(LocalDate.now());
    }

    private Map<String, Object> creditJson(User u, CreditCard c) {
        String status = cardStatus(c);
        return obj("card_no", c.cardNo, "account_no", c.accountNo, "account_name", c.accountName,
                "bank_code", c.bankCode, "bank_name", c.bankName, "statement_date", c.statementDate,
                "repayment_date", c.repaymentDate, "status", status, "business_code", u.idCardNo,
                "supportFlag", StubData.repaySupported(c.bankCode) && "0".equals(status) ? "1" : "0");
    }

    private List<Object> creditList(User u) {
        List<Object> list = new ArrayList<>();
        for (CreditCard c : u.creditCards) {
            list.add(creditJson(u, c));
        }
        return list;
    }

    private Map<String, Object> debitJson(User u, DebitCard c) {
        return obj("id", c.id, "card_no", c.cardNo, "account_no", c.accountNo, "account_name", c.accountName,
                "bank_code", c.bankCode, "bank_name", c.bankName, "hasAcc", c.settlement ? "1" : "0",
                "business_code", u.idCardNo);
    }

    private static CreditCard creditCard(User u, String cardNo) {
        for (CreditCard c : u.creditCards) {
            if (c.cardNo.equals(cardNo)) {
                return c;
            }
        }
        return null;
    }

    private static DebitCard debitCard(User u, String cardNo) {
        for (DebitCard c : u.debitCards) {
            if (c.cardNo.equals(cardNo)) {
                return c;
            }
        }
        return null;
    }

    private StubReply cards(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        List<Object> debit = new ArrayList<>();
        for (DebitCard c : u.debitCards) {
            debit.add(debitJson(u, c));
        }
        return ok("ok", obj("creditCardList", creditList(u), "debitCardList", debit));
    }

    private static boolean isDay(String s) {
        return s.matches("\\d{1,2}") && Integer.parseInt(s) >= 1 && Integer.parseInt(s) <= 31;
    }

    /** Checks the optional validity date (MMYY) and CVV2; null when they are fine or absent. */
    private static String checkCardSecrets(StubRequest r) {
        String validity = r.p("validity_date");
        if (!validity.isEmpty() && !(validity.matches("\\d{4}") && Integer.parseInt(validity.substring(0, 2)) >= 1
                && Integer.parseInt(validity.substring(0, 2)) <= 12)) {
            return "请输入正确的有效期(MMYY)";
        }
        String cvv2 = r.p("cvv2");
        if (!cvv2.isEmpty() && !cvv2.matches("\\d{3}")) {
            return "请输入正确的CVV2";
        }
        return null;
    }

    /** The bank of a new card: from its BIN, else from the bank_code/bank_name sent. */
    private static String bankOf(StubRequest r, String[] bin) {
        if (bin != null) {
            return bin[0];
        }
        String code = r.p("bank_code");
        if (!code.isEmpty() && StubData.bankName(code) != null) {
            return code.toUpperCase();
        }
        return StubData.bankCode(r.p("bank_name"));
    }

    private StubReply addCreditCard(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String accountNo = r.p("account_no").replace(" ", "");
        if (!accountNo.matches("\\d{13,19}")) {
            return refuse("请输入正确的信用卡号");
        }
        String[] bin = StubData.bin(accountNo);
        if (bin != null && "DEBIT".equals(bin[2])) {
            return refuse("请添加信用卡");
        }
        String bank = bankOf(r, bin);
        if (bank == null) {
            return refuse("暂不支持该银行");
        }
        for (CreditCard c : u.creditCards) {
            if (c.accountNo.equals(accountNo)) {
                return refuse("该卡已添加");
            }
        }
        String statement = r.p("statement_date");
        String repayment = r.p("repayment_date");
        if (!isDay(statement) || !isDay(repayment)) {
            return refuse("请输入正确的账单日和还款日");
        }
        if (!r.p("account_name").isEmpty() && !r.p("account_name").equals(u.name)) {
            return refuse("只能添加本人的信用卡");
        }
        String err = checkCardSecrets(r);
        if (err != null) {
            return refuse(err);
        }
        CreditCard c = d.addCreditCard(u, accountNo, String.valueOf(Integer.parseInt(statement)),
                String.valueOf(Integer.parseInt(repayment)), bank, u.name);
        c.validityDate = r.p("validity_date");
        c.cvv2 = r.p("cvv2");
        if (!r.p("mobile_no").isEmpty()) {
            c.mobile = r.p("mobile_no");
        }
        return ok("添加成功", obj("card_no", c.cardNo));
    }

    private StubReply addDebitCard(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String accountNo = r.p("account_no").replace(" ", "");
        if (!accountNo.matches("\\d{15,19}")) {
            return refuse("请输入正确的储蓄卡号");
        }
        String[] bin = StubData.bin(accountNo);
        if (bin != null && "CREDIT".equals(bin[2])) {
            return refuse("请添加储蓄卡");
        }
        String bank = bankOf(r, bin);
        if (bank == null) {
            return refuse("暂不支持该银行");
        }
        for (DebitCard c : u.debitCards) {
            if (c.accountNo.equals(accountNo)) {
                return refuse("该卡已添加");
            }
        }
        if (!r.p("account_name").isEmpty() && !r.p("account_name").equals(u.name)) {
            return refuse("只能添加本人的储蓄卡");
        }
        DebitCard c = d.addDebitCard(u, accountNo, bank, u.name);
        if (!r.p("mobile_no").isEmpty()) {
            c.mobile = r.p("mobile_no");
        }
        return ok("添加成功", obj("card_no", c.cardNo, "id", c.id));
    }

    private StubReply deleteCard(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String cardNo = r.p("card_no", "cardNo");
        CreditCard cc = creditCard(u, cardNo);
        DebitCard dc = debitCard(u, cardNo);
        if (cc == null && dc == null) {
            return refuse("银行卡不存在");
        }
        String idCardNo = r.p("id_card_no");
        if (!idCardNo.isEmpty() && !idCardNo.equalsIgnoreCase(u.idCardNo)) {
            return refuse("身份证号不符");
        }
        String accountNo = r.p("account_no");
        if (!accountNo.isEmpty() && !accountNo.equals(cc != null ? cc.accountNo : dc.accountNo)) {
            return refuse("卡号不符");
        }
        if (cc != null) {
            if (d.runningPlan(cc, LocalDate.now()) != null) {
                return refuse("该卡有进行中的还款计划，不能删除");
            }
            u.creditCards.remove(cc);
            d.plans.removeIf(p -> p.card == cc && !p.paid && p.stoppedOn == null);
        } else {
            if (dc.settlement) {
                return refuse("默认结算卡不能删除，请先设置其他结算卡");
            }
            u.debitCards.remove(dc);
        }
        return ok("删除成功");
    }

    private StubReply bindSettlementCard(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        DebitCard c = debitCard(u, r.p("cardNo", "card_no"));
        if (c == null) {
            return refuse("银行卡不存在");
        }
        d.setSettlementCard(u, c);
        return ok("设置成功");
    }

    private StubReply updateCard(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        CreditCard c = creditCard(u, r.p("card_no", "cardNo"));
        if (c == null) {
            return refuse("银行卡不存在");
        }
        if (d.runningPlan(c, LocalDate.now()) != null) {
            return refuse("该卡有进行中的还款计划，不能修改");
        }
        String statement = r.p("statement_date");
        String repayment = r.p("repayment_date");
        if (!isDay(statement) || !isDay(repayment)) {
            return refuse("请输入正确的账单日和还款日");
        }
        c.statementDate = String.valueOf(Integer.parseInt(statement));
        c.repaymentDate = String.valueOf(Integer.parseInt(repayment));
        return ok("修改成功", creditJson(u, c));
    }

    private StubReply creditCardList(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        return ok("ok", creditList(u));
    }

    /** The banks supported for repay plans, or the bank of account_no when one is given. */
    private StubReply supportBanks(StubRequest r) {
        List<Object> list = new ArrayList<>();
        String accountNo = r.p("account_no");
        if (!accountNo.isEmpty()) {
            String[] bin = StubData.bin(accountNo);
            if (bin == null) {
                return refuse("暂不支持该银行卡");
            }
            list.add(obj("bank_code", bin[0], "bank_name", bin[1]));
            return ok("ok", list);
        }
        for (String[] b : StubData.BANKS) {
            if ("1".equals(b[2])) {
                list.add(obj("bank_code", b[0], "bank_name", b[1]));
            }
        }
        return ok("ok", list);
    }

    private StubReply banners() {
        List<Object> list = new ArrayList<>();
        list.add(obj("imageUrl", BASE + "banner/1.png", "httpUrl", BASE + "h5/banner1.html", "bannerName", "信用卡智能还款"));
        list.add(obj("imageUrl", BASE + "banner/2.png", "httpUrl", BASE + "h5/banner2.html", "bannerName", "刷卡收款费率低"));
        return ok("ok", obj("data", list));
    }

    private StubReply feeQuota(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (FeeQuota q : u.feeQuotas) {
            list.add(obj("service_type", q.serviceType, "mer_rate", q.merRate, "single_count_amount", q.singleCountAmount,
                    "single_daycard_amount", q.singleDaycardAmount, "single_daycard_count", q.singleDaycardCount,
                    "single_day_amount", q.singleDayAmount));
        }
        return ok("ok", list);
    }

    /** The merchant's payee QR data: its gather code, settlement type and the host of the progress page. */
    private StubReply merchantDetail(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        return ok("ok", obj("gatherCode", u.merchantNoCore, "settlement", u.settleType, "ip", r.host,
                "merchantName", u.merchantName));
    }

    // ------------------------------------------------------------------ balance and withdrawal

    private StubReply accInfo(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        List<Object> list = new ArrayList<>();
        list.add(obj("avaliBalance", u.balance.doubleValue(), "freezeAmount", u.freezeAmount.doubleValue(),
                "cashFee", u.cashFee.doubleValue()));
        return ok("ok", list);
    }

    private StubReply hasAcc(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        return u.debitCards.isEmpty() ? refuse("未绑定结算卡") : ok("已绑定结算卡");
    }

    private static Map<String, Object> merCard(DebitCard c) {
        return obj("cardNo", c.cardNo, "bankName", c.bankName, "accNoT", StubData.last4(c.accountNo),
                "accName", StubData.maskName(c.accountName));
    }

    /** 200 with the settlement card; 403 with the cards to choose from when none is set. */
    private StubReply merCardList(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        List<Object> list = new ArrayList<>();
        DebitCard settlement = u.settlementCard();
        if (settlement != null) {
            list.add(merCard(settlement));
            return ok("ok", list);
        }
        for (DebitCard c : u.debitCards) {
            list.add(merCard(c));
        }
        return envelopeA("403", "请选择结算卡", list);
    }

    private StubReply withdraw(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        BigDecimal amount = StubData.amount(r.p("amount"));
        if (amount == null || amount.signum() <= 0) {
            return refuse("请输入正确的提现金额");
        }
        String sign = StubData.md5("merNo=" + r.p("merNo") + "&amount=" + r.p("amount") + "YOUR_SIGN_KEY");
        if (!sign.equalsIgnoreCase(r.p("sign"))) {
            return refuse("签名错误");
        }
        DebitCard settlement = u.settlementCard();
        if (settlement == null) {
            return envelopeA("404", "请先设置结算卡", NO_DATA);
        }
        if (amount.compareTo(u.cashFee) <= 0) {
            return refuse("提现金额需大于手续费" + money(u.cashFee) + "元");
        }
        if (amount.compareTo(u.balance) > 0) {
            return refuse("提现金额超出可用余额");
        }
        u.balance = u.balance.subtract(amount);
        Withdrawal w = new Withdrawal();
        w.orderNo = d.number("W");
        w.user = u;
        w.amount = amount;
        w.fee = u.cashFee;
        w.accNo = StubData.maskCard(settlement.accountNo);
        w.status = "2";
        w.createTime = LocalDateTime.now();
        d.withdrawals.add(w);
        return ok("提现成功", obj("order_no", w.orderNo, "amount", money(amount), "fee", money(w.fee),
                "arrival_amount", money(amount.subtract(w.fee))));
    }

    // ------------------------------------------------------------------ plans

    private static String whiteCardUrl(User u) {
        return BASE + "h5/whitecard.html?merchantNo=" + u.merchantNo;
    }

    private StubReply whiteCard(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String id = r.p("identityNumber");
        if (!id.isEmpty() && !id.equalsIgnoreCase(u.idCardNo)) {
            return refuse("身份信息不符");
        }
        if (!u.whiteCardOpen) {
            return envelopeA("205", "尚未开通白卡", obj("lineAmount", "0.00", "url", whiteCardUrl(u)));
        }
        return ok("ok", obj("lineAmount", money(u.whiteCardAvailable()), "totalAmount", money(u.whiteCardLine),
                "url", whiteCardUrl(u)));
    }

    private StubReply publicData(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String accountNo = r.p("accountNo");
        if (!accountNo.isEmpty()) {
            CreditCard card = null;
            for (CreditCard c : u.creditCards) {
                if (c.accountNo.equals(accountNo)) {
                    card = c;
                }
            }
            if (card == null) {
                return refuse("银行卡不存在");
            }
            if (d.runningPlan(card, LocalDate.now()) != null) {
                return refuse("该卡已有进行中的还款计划");
            }
        }
        return ok("ok", obj("fullRepayFeeRate", u.repayRate.doubleValue(), "fullRepaySingleFee", u.singleFee.doubleValue(),
                "planChangeTime", u.planChangeTime, "planAmountBegin", u.planAmountBegin, "planAmountEnd", u.planAmountEnd,
                "repayAmountBegin", u.repayAmountBegin, "repayAmountEnd", u.repayAmountEnd));
    }

    /** The instalment window: periods, and dates from tomorrow to two days before the card's repayment day. */
    private StubReply planChangeTime(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        int n = Integer.parseInt(u.planChangeTime);
        LocalDate begin = LocalDate.now().plusDays(1);
        LocalDate end = begin.plusDays(n - 1);
        CreditCard card = creditCard(u, r.p("cardNo", "card_no"));
        if (card == null) {
            for (CreditCard c : u.creditCards) {
                if (c.accountNo.equals(r.p("accountNo", "account_no"))) {
                    card = c;
                }
            }
        }
        if (card != null) {
            LocalDate due = nextRepaymentDay(card, LocalDate.now()).minusDays(2);
            if (due.isAfter(end)) {
                end = due;
            }
        }
        return ok("ok", obj("planChangeTime", u.planChangeTime, "repayBeginTime", begin.format(DAY), "repayEndTime", end.format(DAY)));
    }

    private static LocalDate nextRepaymentDay(CreditCard c, LocalDate today) {
        int day = Integer.parseInt(c.repaymentDate);
        LocalDate d = today.withDayOfMonth(Math.min(day, today.lengthOfMonth()));
        if (d.isBefore(today.plusDays(2))) {
            LocalDate next = today.plusMonths(1);
            d = next.withDayOfMonth(Math.min(day, next.lengthOfMonth()));
        }
        return d;
    }

    private static BigDecimal whole(String s) {
        return s.matches("\\d{1,9}") ? new BigDecimal(s) : null;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    /** fee = amount x the merchant's rate + the single fee. */
    private static BigDecimal fee(User u, BigDecimal amount) {
        return amount.multiply(u.repayRate).add(u.singleFee).setScale(2, RoundingMode.HALF_UP);
    }

    private static int periods(BigDecimal total, BigDecimal single) {
        return total.divide(single, 0, RoundingMode.CEILING).intValue();
    }

    /** Checks of a perfect plan's total and first (largest single) amount; null when fine. */
    private static String checkPerfectAmounts(User u, BigDecimal total, BigDecimal single) {
        if (total == null) {
            return "请输入还款金额";
        }
        if (total.longValue() < u.repayAmountBegin || total.longValue() > u.repayAmountEnd) {
            return "还款金额需在" + u.repayAmountBegin + "至" + u.repayAmountEnd + "元之间";
        }
        if (single == null) {
            return "请输入首笔交易金额";
        }
        if (single.longValue() < u.planAmountBegin || single.longValue() > u.planAmountEnd) {
            return "首笔交易金额需在" + u.planAmountBegin + "至" + u.planAmountEnd + "元之间";
        }
        if (single.compareTo(total) > 0) {
            return "首笔交易金额不能大于还款金额";
        }
        return null;
    }

    /**
     * The plan's dates: not before today, end not before begin, and enough days for one repayment
     * a day (a range starting today loses today).
     */
    private static String checkDates(LocalDate begin, LocalDate end, int repayments) {
        LocalDate today = LocalDate.now();
        if (begin == null || end == null) {
            return "请选择计划日期";
        }
        if (begin.isBefore(today)) {
            return "开始日期不能早于今天";
        }
        if (end.isBefore(begin)) {
            return "结束日期必须大于开始日期";
        }
        if (usableDays(begin, end) < repayments) {
            return "计划天数不能少于" + repayments + "天";
        }
        return null;
    }

    private static int usableDays(LocalDate begin, LocalDate end) {
        int days = (int) ChronoUnit.DAYS.between(begin, end) + 1;
        return begin.isEqual(LocalDate.now()) ? days - 1 : days;
    }

    /**
     * A plan of repayments between the dates: each repayment (IN) is followed the same day by a
     * consumption (OUT) of the same amount at a merchant, except for a full repay, which is one
     * repayment today funded by the white card.
     */
    private Plan buildPlan(User u, String type, BigDecimal amount, BigDecimal single, LocalDate begin, LocalDate end, int n) {
        Plan p = new Plan();
        p.user = u;
        p.repayType = type;
        p.amount = amount.setScale(2, RoundingMode.HALF_UP);
        p.singleMax = single;
        p.begin = begin;
        p.end = end;
        List<BigDecimal> parts = new ArrayList<>();
        if ("3".equals(type)) {
            BigDecimal left = amount;
            for (int i = 0; i < n; i++) {
                BigDecimal part = left.min(single);
                parts.add(part.setScale(2, RoundingMode.HALF_UP));
                left = left.subtract(part);
            }
        } else {
            BigDecimal each = amount.divide(new BigDecimal(n), 2, RoundingMode.DOWN);
            for (int i = 0; i < n; i++) {
                parts.add(i < n - 1 ? each : amount.subtract(each.multiply(new BigDecimal(n - 1))).setScale(2, RoundingMode.HALF_UP));
            }
        }
        boolean full = "2".equals(type);
        LocalDate first = !full && begin.isEqual(LocalDate.now()) ? begin.plusDays(1) : begin;
        int days = full ? 1 : usableDays(begin, end);
        for (int i = 0; i < n; i++) {
            LocalDate day = first.plusDays((long) i * days / n);
            PlanItem in = new PlanItem();
            in.day = day;
            in.index = i + 1;
            in.type = "IN";
            in.merType = "";
            in.amount = parts.get(i);
            in.time = full ? LocalTime.now().withNano(0) : LocalTime.of(10, 0);
            p.items.add(in);
            if (!full) {
                PlanItem out = new PlanItem();
                out.day = day;
                out.index = i + 1;
                out.type = "OUT";
                out.merType = StubData.MERCHANT_TYPES[i % StubData.MERCHANT_TYPES.length][0];
                out.amount = parts.get(i);
                out.time = LocalTime.of(15, 0);
                p.items.add(out);
            }
        }
        p.fee = fee(u, amount);
        p.ensure = full ? new BigDecimal("0.00") : parts.get(0);
        if (full) {
            p.remark = "当日全额还款";
        } else if ("3".equals(type)) {
            p.remark = "共" + n + "期，单笔最高" + money(single) + "元";
        } else {
            p.remark = "分" + n + "期还款，每期" + money(parts.get(0)) + "元";
        }
        return p;
    }

    private static String range(Plan p) {
        return p.begin.isEqual(p.end) ? p.begin.format(DAY) : p.begin.format(DAY) + " 至 " + p.end.format(DAY);
    }

    private StubReply createPlanData(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        BigDecimal total = whole(r.p("repayAmount"));
        BigDecimal single = whole(r.p("singleRepayMaxAmount"));
        String err = checkPerfectAmounts(u, total, single);
        if (err != null) {
            return refuse(err);
        }
        int n = periods(total, single);
        if (r.p("planBeginTime").isEmpty() && r.p("planEndTime").isEmpty()) {
            return ok("ok", obj("minRepayDays", String.valueOf(n)));
        }
        err = checkDates(date(r.p("planBeginTime")), date(r.p("planEndTime")), n);
        if (err != null) {
            return refuse(err);
        }
        return ok("ok", obj("minRepayDays", String.valueOf(n), "planDetail", "共" + n + "笔消费、" + n + "笔还款",
                "totalFee", money(fee(u, total))));
    }

    /** Instalment amount, periods and dates from the request (defaults: the merchant's periods from tomorrow). */
    private Object instalment(StubRequest r, User u) {
        BigDecimal amount = StubData.amount(r.p("repaymentTotalAmount", "repayAmount"));
        if (amount == null || amount.signum() <= 0) {
            return "请输入还款金额";
        }
        if (amount.longValue() < u.repayAmountBegin || amount.compareTo(new BigDecimal(u.repayAmountEnd)) > 0) {
            return "还款金额需在" + u.repayAmountBegin + "至" + u.repayAmountEnd + "元之间";
        }
        String periods = r.p("repayNum", "planChangeTime");
        int n = periods.matches("\\d{1,2}") ? Integer.parseInt(periods) : Integer.parseInt(u.planChangeTime);
        if (n < 1) {
            return "期数错误";
        }
        LocalDate begin = r.p("repayBeginTime", "repaymentAmountBeginTime").isEmpty() ? LocalDate.now().plusDays(1)
                : date(r.p("repayBeginTime", "repaymentAmountBeginTime"));
        LocalDate end = r.p("repayEndTime", "repaymentAmountEndTime").isEmpty() && begin != null ? begin.plusDays(n - 1)
                : date(r.p("repayEndTime", "repaymentAmountEndTime"));
        String err = checkDates(begin, end, n);
        if (err != null) {
            return err;
        }
        return buildPlan(u, "1", amount, amount, begin, end, n);
    }

    private Object fullRepay(StubRequest r, User u) {
        BigDecimal amount = StubData.amount(r.p("repaymentTotalAmount", "repayAmount"));
        if (amount == null || amount.signum() <= 0) {
            return "请输入还款金额";
        }
        if (!u.whiteCardOpen) {
            return "尚未开通白卡";
        }
        if (amount.compareTo(u.whiteCardAvailable()) > 0) {
            return "还款金额不能超过可用额度" + money(u.whiteCardAvailable()) + "元";
        }
        LocalDate today = LocalDate.now();
        return buildPlan(u, "2", amount, amount, today, today, 1);
    }

    private Object perfect(StubRequest r, User u, String totalKey, String beginKey, String endKey) {
        BigDecimal total = whole(r.p(totalKey));
        BigDecimal single = whole(r.p("singleRepayMaxAmount"));
        String err = checkPerfectAmounts(u, total, single);
        if (err != null) {
            return err;
        }
        int n = periods(total, single);
        LocalDate begin = date(r.p(beginKey));
        LocalDate end = date(r.p(endKey));
        err = checkDates(begin, end, n);
        if (err != null) {
            return err;
        }
        return buildPlan(u, "3", total, single, begin, end, n);
    }

    private StubReply previewPlan(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String type = r.p("repayType");
        Object made;
        if ("3".equals(type)) {
            made = perfect(r, u, "repaymentTotalAmount", "repaymentAmountBeginTime", "repaymentAmountEndTime");
        } else if ("2".equals(type)) {
            made = fullRepay(r, u);
        } else if ("1".equals(type)) {
            made = instalment(r, u);
        } else {
            return refuse("还款类型错误");
        }
        if (made instanceof String) {
            return refuse((String) made);
        }
        Plan p = (Plan) made;
        if (!"3".equals(type)) {
            return ok("ok", obj("merFee", money(p.fee), "remark", p.remark, "repayNum", String.valueOf(p.periods()),
                    "repayDate", range(p)));
        }
        p.listNo = d.number("PL");
        d.drafts.put(p.listNo, p);
        List<Object> days = new ArrayList<>();
        Map<LocalDate, List<Object>> byDay = new LinkedHashMap<>();
        for (PlanItem item : p.items) {
            byDay.computeIfAbsent(item.day, k -> new ArrayList<>()).add(obj("dayPlanIndex", String.valueOf(item.index),
                    "planType", item.type, "planMerType", item.merType, "planAmount", money(item.amount)));
        }
        for (Map.Entry<LocalDate, List<Object>> e : byDay.entrySet()) {
            days.add(obj("planDay", e.getKey().format(DAY), "dayPlanList", e.getValue()));
        }
        return ok("ok", obj("origRepaymentPlanListNo", p.listNo, "repaymentTotalAmount", p.amount.toBigInteger().toString(),
                "singleRepayMaxAmount", p.singleMax.toBigInteger().toString(), "merFee", money(p.fee),
                "repayDate", range(p), "remark", p.remark, "totalQuickPayAmount", money(p.amount.add(p.fee)),
                "packRepaymentPlanListNo", p.listNo, "packRepaymentPlanList", days));
    }

    private StubReply generatePlan(StubRequest r, String merchantNo) {
        User u = d.merchant(merchantNo);
        if (u == null) {
            return refuse("商户不存在");
        }
        CreditCard card = creditCard(u, r.p("cardNo"));
        if (card == null) {
            return refuse("请选择还款信用卡");
        }
        if (d.runningPlan(card, LocalDate.now()) != null) {
            return refuse("该卡已有进行中的还款计划");
        }
        String type = r.p("repayType");
        Object made;
        if ("3".equals(type)) {
            Plan draft = d.drafts.get(r.p("origRepaymentPlanListNo"));
            if (draft == null || draft.user != u) {
                return refuse("计划已失效，请重新预览");
            }
            BigDecimal amount = StubData.amount(r.p("repayAmount"));
            if (amount == null || amount.compareTo(draft.amount) != 0) {
                return refuse("还款金额与预览计划不符");
            }
            d.drafts.remove(draft.listNo);
            made = draft;
        } else if ("2".equals(type)) {
            made = fullRepay(r, u);
        } else if ("1".equals(type)) {
            made = instalment(r, u);
        } else {
            return refuse("还款类型错误");
        }
        if (made instanceof String) {
            return refuse((String) made);
        }
        Plan p = (Plan) made;
        if (!StubData.repaySupported(card.bankCode)) {
            return refuse("该银行暂不支持还款计划");
        }
        p.card = card;
        p.id = d.next();
        p.batchNo = d.number("B");
        p.createTime = LocalDateTime.now().withNano(0);
        p.duplicateTimeStamp = System.currentTimeMillis() + String.format("%03d", p.id % 1000);
        if (!r.p("remark").isEmpty()) {
            p.remark = r.p("remark");
        }
        // a new plan replaces the card's plans that were never paid
        d.plans.removeIf(q -> q.card == card && !q.paid && q.stoppedOn == null);
        d.plans.add(p);
        List<Object> cards = new ArrayList<>();
        cards.add(creditJson(u, card));
        for (CreditCard c : u.creditCards) {
            if (c != card) {
                cards.add(creditJson(u, c));
            }
        }
        return ok("ok", obj("batchNo", p.batchNo, "ensureAndFee", money(p.ensureAndFee()),
                "duplicateTimeStamp_repay", p.duplicateTimeStamp, "isBindCard", "false", "bindCardUrl", "",
                "cardList", cards));
    }

    private static StubReply payRefused(String msg) {
        return envelopeA("403", msg, obj("resMsg", msg));
    }

    /** Pays a plan's deposit and fee with a credit card; leaves an order. */
    private StubReply payPlan(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return payRefused("商户不存在");
        }
        Plan p = d.plan(r.p("batchNo"));
        if (p == null || p.user != u) {
            return payRefused("计划不存在");
        }
        if (p.stoppedOn != null) {
            return payRefused("计划已终止");
        }
        if (p.paid) {
            return payRefused("该计划已支付，请勿重复提交");
        }
        if (!p.duplicateTimeStamp.equals(r.p("duplicateTimeStamp_repay"))) {
            return payRefused("支付信息已失效，请重新生成计划");
        }
        CreditCard card = creditCard(u, r.p("cardNo"));
        if (card == null) {
            return payRefused("请选择支付信用卡");
        }
        BigDecimal amount = StubData.amount(r.p("transAmount"));
        if (amount == null || amount.compareTo(p.ensureAndFee()) != 0) {
            return payRefused("支付金额与计划不符");
        }
        String err = checkCardSecrets(r);
        if (err != null) {
            return payRefused(err);
        }
        // A full or amortized plan (paid on CreditRepay3Act, which has the rows for them) with a card
        // whose validity date and CVV2 the server does not hold yet must send them once; a perfect
        // plan (PerfectRepay4Act has no such rows) is paid without them. Secrets that are sent must
        // match the ones held.
        boolean sent = !r.p("validity_date").isEmpty() || !r.p("cvv2").isEmpty();
        boolean held = card.validityDate != null && !card.validityDate.isEmpty() && card.cvv2 != null && !card.cvv2.isEmpty();
        if (!held && !"3".equals(p.repayType) && (r.p("validity_date").isEmpty() || r.p("cvv2").isEmpty())) {
            return envelopeA("205", "请输入信用卡有效期和CVV2", obj("resMsg", "请输入信用卡有效期和CVV2"));
        }
        if (held && sent && !(card.validityDate.equals(r.p("validity_date")) && card.cvv2.equals(r.p("cvv2")))) {
            return payRefused("信用卡有效期或CVV2错误");
        }
        if (card.availableLimit.compareTo(amount) < 0) {
            return payRefused("信用卡可用额度不足");
        }
        if ("2".equals(p.repayType) && p.amount.compareTo(u.whiteCardAvailable()) > 0) {
            return payRefused("白卡可用额度不足");
        }
        if (!r.p("validity_date").isEmpty()) {
            card.validityDate = r.p("validity_date");
        }
        if (!r.p("cvv2").isEmpty()) {
            card.cvv2 = r.p("cvv2");
        }
        card.availableLimit = card.availableLimit.subtract(amount);
        if ("2".equals(p.repayType)) {
            u.whiteCardUsed = u.whiteCardUsed.add(p.amount);
        }
        p.paid = true;
        Order o = new Order();
        o.orderNo = d.number("O");
        o.plan = p;
        o.payCard = card;
        o.paid = amount;
        o.createTime = LocalDateTime.now().withNano(0);
        d.orders.add(o);
        p.orderNo = o.orderNo;
        return ok("支付成功", obj("resOrderNo", o.orderNo, "batchNo", p.batchNo, "transAmount", money(amount),
                "resMsg", "支付成功"));
    }

    private StubReply orderInfo(String orderNo) {
        for (Order o : d.orders) {
            if (o.orderNo.equals(orderNo)) {
                Plan p = o.plan;
                long days = ChronoUnit.DAYS.between(p.begin, p.end) + 1;
                return ok("ok", obj("resOrderNo", o.orderNo, "repayAmount", money(p.amount), "ensureAmount", money(p.ensure),
                        "repayFee", money(p.fee), "transTotle", money(o.paid), "repayTime", range(p), "repayCycle", days + "天"));
            }
        }
        return refuse("订单不存在");
    }

    private Map<String, Object> planRow(Plan p) {
        return obj("batch_no", p.batchNo, "status", p.status(LocalDate.now()), "repay_type", p.repayType,
                "expect_status", p.stoppedOn != null ? "0" : "1", "repay_amount", money(p.amount),
                "ensure_amount", money(p.ensure), "repay_fee", money(p.fee), "create_time", p.createTime.format(TIME));
    }

    private StubReply latestFullPlan(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        Plan latest = null;
        for (Plan p : d.plans) {
            if (p.user == u && "2".equals(p.repayType)) {
                latest = p;
            }
        }
        if (latest == null) {
            return ok("ok", null);
        }
        Map<String, Object> row = obj("id", latest.id, "merchant_no", u.merchantNo);
        row.putAll(planRow(latest));
        row.put("whiteCardUrl", whiteCardUrl(u));
        return ok("ok", row);
    }

    private static int page(StubRequest r) {
        String s = r.p("pageNum");
        return s.matches("\\d{1,6}") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : 1;
    }

    private static List<Object> slice(List<Object> all, int page) {
        int from = Math.min((page - 1) * PAGE, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + PAGE, all.size())));
    }

    private StubReply planList(StubRequest r, boolean byAccount) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        String accountNo = r.p("accountNo");
        if (byAccount && accountNo.isEmpty()) {
            return refuse("请选择信用卡");
        }
        List<Plan> mine = new ArrayList<>();
        for (Plan p : d.plans) {
            if (p.user == u && (!byAccount || p.card.accountNo.equals(accountNo))) {
                mine.add(p);
            }
        }
        mine.sort(Comparator.comparing((Plan p) -> p.createTime).thenComparing(p -> p.id).reversed());
        List<Object> rows = new ArrayList<>();
        for (Plan p : mine) {
            rows.add(planRow(p));
        }
        int page = page(r);
        return ok("ok", obj("nextPage", page * PAGE < rows.size() ? "1" : "0", "whiteCardUrl", whiteCardUrl(u),
                "data", slice(rows, page)));
    }

    private StubReply planInfo(StubRequest r) {
        Plan p = d.plan(r.p("batchNo"));
        if (p == null) {
            return refuse("计划不存在");
        }
        String rate = p.amount.signum() == 0 ? "0.00"
                : money(p.ensure.multiply(new BigDecimal(100)).divide(p.amount, 2, RoundingMode.HALF_UP));
        return ok("ok", obj("merchant_no", p.user.merchantNo, "user_name", p.user.name, "repay_amount", money(p.amount),
                "ensure_amount", money(p.ensure), "repay_fee", money(p.fee), "ensure_amount_rate", rate,
                "status", p.status(LocalDate.now()), "repay_begin_time", p.begin.format(DAY),
                "repay_end_time", p.end.format(DAY), "remark", p.remark, "create_time", p.createTime.format(TIME)));
    }

    /** Stops a plan that has not finished; the deposit goes back to the merchant's balance. */
    private StubReply stopPlan(String batchNo) {
        Plan p = d.plan(batchNo);
        if (p == null) {
            return refuse("计划不存在");
        }
        if (!p.running(LocalDate.now()) || "2".equals(p.repayType)) {
            return refuse("当前状态不能终止计划");
        }
        p.stoppedOn = LocalDate.now();
        p.user.balance = p.user.balance.add(p.ensure);
        return ok("计划已终止", null);
    }

    /** The plan's execution records, one group a day, paged by days. */
    private StubReply planRecords(StubRequest r) {
        Plan p = d.plan(r.p("batchNo"));
        if (p == null) {
            return refuse("计划不存在");
        }
        LocalDate today = LocalDate.now();
        Map<LocalDate, List<Object>> byDay = new LinkedHashMap<>();
        for (PlanItem item : p.items) {
            byDay.computeIfAbsent(item.day, k -> new ArrayList<>()).add(obj("planMerType", item.merType,
                    "plan_type", item.type, "plan_status", p.itemStatus(item, today),
                    "card_no", StubData.maskCard(p.card.accountNo), "plan_amount", money(item.amount),
                    "create_time", item.day.atTime(item.time).format(TIME)));
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Object>> e : byDay.entrySet()) {
            groups.add(obj("transDate", e.getKey().format(DAY), "date", e.getValue()));
        }
        int page = page(r);
        return ok("ok", obj("nextPage", page * PAGE < groups.size() ? "1" : "0", "data", slice(groups, page)));
    }

    // ------------------------------------------------------------------ collection

    private StubReply merchantTypes(StubRequest r) {
        if (mer(r) == null) {
            return fail("商户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (String[] t : StubData.MERCHANT_TYPES) {
            list.add(obj("sys_name", t[0], "sys_value", t[1]));
        }
        return succeed(list);
    }

    /** A collection order for the SDK to pay by card; the NFC quota (service type "6") applies. */
    private StubReply shopOrder(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return fail("商户不存在");
        }
        BigDecimal amount = StubData.amount(r.p("amount"));
        if (amount == null || amount.signum() <= 0) {
            return fail("请输入正确金额");
        }
        FeeQuota q = u.quota("6");
        if (q != null && amount.compareTo(new BigDecimal(q.singleCountAmount)) > 0) {
            return fail("单笔金额不能超过" + q.singleCountAmount + "元");
        }
        ShopOrder o = new ShopOrder();
        o.orderId = d.number("SO");
        o.user = u;
        o.amount = amount;
        d.shopOrders.add(o);
        return succeed(obj("orderId", o.orderId, "amount", money(amount)));
    }

    private Collection collection(User u, StubRequest r) {
        for (Collection c : d.collections) {
            if (c.user == u && (c.gatherCode.equals(r.p("gatherCode")) || (c.orderNo != null && c.orderNo.equals(r.p("orderNo"))))) {
                return c;
            }
        }
        return null;
    }

    /** Starts a card collection of this amount; the quick-pay quota (service type "10004") applies. */
    private StubReply gatherCode(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        BigDecimal amount = StubData.amount(r.p("amount"));
        if (amount == null || amount.signum() <= 0) {
            return refuse("请输入正确金额");
        }
        FeeQuota q = u.quota("10004");
        if (amount.compareTo(new BigDecimal(q.singleCountAmount)) > 0) {
            return refuse("单笔金额不能超过" + q.singleCountAmount + "元");
        }
        BigDecimal today = BigDecimal.ZERO;
        for (Collection c : d.collections) {
            if (c.user == u && "2".equals(c.status) && c.createTime.toLocalDate().isEqual(LocalDate.now())) {
                today = today.add(c.amount);
            }
        }
        if (today.add(amount).compareTo(new BigDecimal(q.singleDayAmount)) > 0) {
            return refuse("已超出当日收款限额" + q.singleDayAmount + "元");
        }
        Collection c = new Collection();
        c.gatherCode = d.number("G");
        c.user = u;
        c.amount = amount;
        c.fee = amount.multiply(q.rate()).setScale(2, RoundingMode.HALF_UP);
        c.createTime = LocalDateTime.now().withNano(0);
        d.collections.add(c);
        return ok("ok", obj("gatherCode", c.gatherCode, "amount", money(amount), "fee", money(c.fee)));
    }

    /** Chooses the paying card and sends the SMS code to the card's phone. */
    private StubReply preFastPay(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return refuse("商户不存在");
        }
        Collection c = collection(u, r);
        if (c == null || "2".equals(c.status)) {
            return refuse("收款信息已失效");
        }
        CreditCard card = creditCard(u, r.p("cardNo", "card_no"));
        if (card == null) {
            return refuse("请选择付款信用卡");
        }
        String err = checkCardSecrets(r);
        if (err != null) {
            return refuse(err);
        }
        FeeQuota q = u.quota("10004");
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Collection each : d.collections) {
            if (each.card == card && "2".equals(each.status) && each.createTime.toLocalDate().isEqual(LocalDate.now())) {
                count++;
                sum = sum.add(each.amount);
            }
        }
        if (count >= Integer.parseInt(q.singleDaycardCount)) {
            return refuse("该卡今日收款已达" + q.singleDaycardCount + "笔");
        }
        if (sum.add(c.amount).compareTo(new BigDecimal(q.singleDaycardAmount)) > 0) {
            return refuse("该卡今日收款已超出" + q.singleDaycardAmount + "元");
        }
        c.card = card;
        c.status = "1";
        c.orderNo = d.number("Q");
        d.issueSms(card.mobile, "fastpay");
        return ok("验证码已发送", obj("orderNo", c.orderNo, "gatherCode", c.gatherCode,
                "mobile", card.mobile.substring(0, 3) + "****" + card.mobile.substring(card.mobile.length() - 4)));
    }

    /** Confirms the collection with the SMS code; the amount less the fee goes to the balance. */
    private StubReply valFastPay(StubRequest r) {
        User u = mer(r);
        if (u == null) {
            return payRefused("商户不存在");
        }
        Collection c = collection(u, r);
        if (c == null || !"1".equals(c.status)) {
            return payRefused("请先获取验证码");
        }
        String err = d.checkSms(c.card.mobile, r.p("smsCode", "code"));
        if (err != null) {
            return payRefused(err);
        }
        if (c.card.availableLimit.compareTo(c.amount) < 0) {
            c.status = "0";
            return payRefused("信用卡可用额度不足");
        }
        c.card.availableLimit = c.card.availableLimit.subtract(c.amount);
        u.balance = u.balance.add(c.amount.subtract(c.fee));
        c.status = "2";
        return ok("收款成功", obj("resMsg", "收款成功", "orderNo", c.orderNo, "amount", money(c.amount), "fee", money(c.fee)));
    }

    // ------------------------------------------------------------------ files and pages

    private StubReply resource(StubRequest r) {
        String path = r.path;
        if (path.endsWith(".apk")) {
            return StubReply.bytes("application/vnd.android.package-archive", apk(path));
        }
        if (path.startsWith("banner/") && path.endsWith(".png")) {
            return StubReply.bytes("image/png", Png.solid(64, 24, path.contains("1") ? 0x3F7FDF : 0xDF7F3F));
        }
        if (path.equals("gather/gatherProcess")) {
            // the payee page a payer's phone opens from the merchant's QR code
            User u = d.merchant(r.p("gatherCode"));
            if (u == null) {
                return StubReply.text(404, "no such gather code");
            }
            return StubReply.html("收款", "<h1>" + u.merchantName + "</h1><p>收款码 " + r.p("gatherCode") + "</p>");
        }
        if (path.endsWith(".html")) {
            String title = path.startsWith("agreement/") ? "服务协议" : path.contains("whitecard") ? "开通白卡" : "活动";
            return StubReply.html(title, "<h1>" + title + "</h1><p>" + path + "</p>");
        }
        return StubReply.text(404, "not found: " + path);
    }

    /** An apk-shaped zip (a manifest entry naming the file) for the update and download jobs. */
    private static byte[] apk(String path) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.setLevel(0);
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nName: " + path + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] filler = new byte[16 * 1024];
                for (int i = 0; i < filler.length; i++) {
                    filler[i] = (byte) (i * 31 + path.length());
                }
                zip.write(filler);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
