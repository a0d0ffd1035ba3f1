/*
 * Stand-in for the payment SDK's server (com.albeza.v2_pay_library.utils.ApiUtil.BASE_URL,
 * http://pay.example/): card authorisation, holder verification, bill numbers, card trades, the
 * signature upload, reader sign-in (work keys) and gather codes, computed from StubData and the
 * request. Replies use the SDK's JsonHeader envelope {header{succeed, errMsg, error}, body}.
 */
package cn.albeza.superrepay.stub;

import cn.albeza.superrepay.stub.StubData.Auth;
import cn.albeza.superrepay.stub.StubData.CreditCard;
import cn.albeza.superrepay.stub.StubData.DebitCard;
import cn.albeza.superrepay.stub.StubData.Device;
import cn.albeza.superrepay.stub.StubData.FeeQuota;
import cn.albeza.superrepay.stub.StubData.ShopOrder;
import cn.albeza.superrepay.stub.StubData.Trade;
import cn.albeza.superrepay.stub.StubData.User;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

import static cn.albeza.superrepay.stub.StubData.money;
import static cn.albeza.superrepay.stub.StubReply.fail;
import static cn.albeza.superrepay.stub.StubReply.obj;
import static cn.albeza.superrepay.stub.StubReply.succeed;

/**
 * Dispatches each request on its path and works on the StubData it shares with the other routes.
 * The routes must be called in order: swipeAuth first stores an Auth for the card. For a card that
 * is not the merchant's own, holderSms and then holderVerify must clear mustValidate. billNo then
 * issues a bill number. trade needs a fresh Auth of the same merchant with the same amount, that
 * bill number, a matching hmac and transMac, and a card password. It then consumes the bill number
 * and the Auth, marks any shop order paid, and credits the amount less the fee to the merchant's
 * balance. uploadSign attaches the picture to the trade whose orderId names the file. gatherCode
 * only answers for a reader that workKey has registered.
 */
class SdkRoutes {

    static final String HOST = "pay.example";
    /** Seed the SDK adds to the bill number for the trade's hmac (PayStep3Activity). */
    private static final long TRADE_SEED = 20181818L;

    private final StubData d;

    SdkRoutes(StubData d) {
        this.d = d;
    }

    boolean serves(StubRequest r) {
        return HOST.equals(r.host);
    }

    StubReply handle(StubRequest r) {
        switch (r.path) {
            case "swipe/swipeAuth": return swipeAuth(r);
            case "verify/mobileCode": return holderSms(r);
            case "verify/user": return holderVerify(r);
            case "trade/getBillNo": return billNo(r);
            case "trade/swipeCard": return trade(r);
            case "trade/uploadSign": return uploadSign(r);
            case "device/workKey": return workKey(r);
            case "gather/getGatherCode": return gatherCode(r);
            default: return StubReply.text(404, "not found: " + r.path);
        }
    }

    private static boolean owns(User u, String cardNo) {
        for (CreditCard c : u.creditCards) {
            if (c.accountNo.equals(cardNo)) {
                return true;
            }
        }
        for (DebitCard c : u.debitCards) {
            if (c.accountNo.equals(cardNo)) {
                return true;
            }
        }
        return false;
    }

    /** {bank code, bank name, CREDIT|DEBIT} from the BIN table or from the merchant's own cards. */
    private static String[] cardBin(User u, String cardNo) {
        String[] bin = StubData.bin(cardNo);
        if (bin != null) {
            return bin;
        }
        for (CreditCard c : u.creditCards) {
            if (c.accountNo.equals(cardNo)) {
                return new String[]{c.bankCode, c.bankName, "CREDIT"};
            }
        }
        for (DebitCard c : u.debitCards) {
            if (c.accountNo.equals(cardNo)) {
                return new String[]{c.bankCode, c.bankName, "DEBIT"};
            }
        }
        return null;
    }

    /**
     * Authorises a card for a payment. A card that is not one of the merchant's own cards and
     * whose holder has not been verified yet must be verified (mustValidate).
     */
    private StubReply swipeAuth(StubRequest r) {
        User u = d.merchant(r.p("merchantNo"));
        if (u == null) {
            return fail("商户不存在");
        }
        String cardNo = r.p("cardNo");
        if (!cardNo.matches("\\d{13,19}")) {
            return fail("卡号错误");
        }
        BigDecimal amount = StubData.amount(r.p("amount"));
        if (amount == null || amount.signum() <= 0) {
            return fail("交易金额错误");
        }
        String[] bin = cardBin(u, cardNo);
        if (bin == null) {
            return fail("暂不支持该银行卡");
        }
        FeeQuota q = u.quota("6");
        if (q != null && amount.compareTo(new BigDecimal(q.singleCountAmount)) > 0) {
            return fail("单笔金额不能超过" + q.singleCountAmount + "元");
        }
        Auth auth = new Auth();
        auth.user = u;
        auth.cardNo = cardNo;
        auth.amount = amount;
        auth.mustValidate = !owns(u, cardNo) && !u.verifiedCards.contains(cardNo);
        d.auths.removeIf(a -> a.user == u && a.cardNo.equals(cardNo));
        d.auths.add(auth);
        return succeed(obj("mustValidate", auth.mustValidate,
                "cardBin", obj("cardType", bin[2], "cardNo", cardNo, "bankName", bin[1])));
    }

    private Auth auth(String cardNo) {
        for (int i = d.auths.size() - 1; i >= 0; i--) {
            Auth a = d.auths.get(i);
            if (a.cardNo.equals(cardNo) && System.currentTimeMillis() - a.at <= StubData.CODE_LIFE_MS) {
                return a;
            }
        }
        return null;
    }

    /** Sends the holder-verification code to the phone the holder typed. */
    private StubReply holderSms(StubRequest r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        Auth auth = auth(r.p("cardNo"));
        if (auth == null || !auth.mustValidate) {
            return fail("该卡无需认证或鉴权已失效");
        }
        String code = d.issueSms(mobile, "holder");
        d.holderCodes.removeIf(c -> c.owner.equals(auth.cardNo));
        d.holderCodes.add(new StubData.Code(code, auth.cardNo, mobile));
        return succeed(null);
    }

    /**
     * Holder verification. Its "data" is RSA-encrypted with CustomApplication.publicKey. With the
     * private half (StubData.sdkKey) the fields inside are read and the code must be the one sent
     * for that card; without it the data is taken as the answer to the newest pending
     * verification SMS. The card is then marked verified.
     */
    private StubReply holderVerify(StubRequest r) {
        if (r.p("data").isEmpty()) {
            return fail("认证信息不完整");
        }
        Map<String, String> fields = d.sdkKey == null ? null : decryptPairs(r.p("data"));
        if (fields != null && fields.isEmpty()) {
            return fail("认证信息无效");
        }
        StubData.Code pending = null;
        for (Iterator<StubData.Code> it = d.holderCodes.iterator(); it.hasNext(); ) {
            StubData.Code c = it.next();
            if (c.fresh() && (fields == null || c.owner.equals(fields.get("cardNo")))) {
                pending = c;
            }
        }
        if (pending == null) {
            return fail("请先获取验证码");
        }
        if (fields != null && (!pending.value.equals(fields.get("verifyCode"))
                || !pending.purpose.equals(fields.get("mobileNo")))) {
            return fail("验证码错误");
        }
        d.holderCodes.remove(pending);
        d.smsCodes.remove(pending.purpose);
        Auth auth = auth(pending.owner);
        if (auth == null) {
            return fail("鉴权已失效，请重新刷卡");
        }
        auth.user.verifiedCards.add(auth.cardNo);
        auth.mustValidate = false;
        return succeed(null);
    }

    /** "k=v&k=v&" inside RSA/PKCS#1 blocks, Base64; an empty map when it does not decrypt. */
    private Map<String, String> decryptPairs(String data) {
        Map<String, String> pairs = new HashMap<>();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, d.sdkKey);
            byte[] all = Base64.getDecoder().decode(data);
            int block = (((RSAKey) d.sdkKey).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int off = 0; off < all.length; off += block) {
                plain.write(cipher.doFinal(all, off, Math.min(block, all.length - off)));
            }
            for (String pair : new String(plain.toByteArray(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            pairs.clear();
        }
        return pairs;
    }

    /** A numeric bill number (it must fit in a Java long). */
    private StubReply billNo(StubRequest r) {
        if (d.merchant(r.p("merchantNo")) == null) {
            return fail("商户不存在");
        }
        String billNo = LocalDate.now().format(StubData.DAYNUM) + String.format("%07d", d.next());
        d.billNos.add(billNo);
        return succeed(obj("orderId", billNo));
    }

    private static String orNull(String s) {
        return s.isEmpty() ? "null" : s;
    }

    /**
     * The trade's transMac. Readers that compute it themselves (ANF_01, G30: PosDevice) use
     * md5(ksn + track2 + amount + transTime + mbsSeqNo); otherwise PayStep3/PayStep4 compute
     * md5(divNo + trackMsg + cardPwd + amount + transTime).
     */
    private static boolean transMacMatches(StubRequest r) {
        String mac = r.p("transMac");
        String device = r.p("diviDevice");
        if ("ANF_01".equals(device) || "G30".equals(device)) {
            return mac.equalsIgnoreCase(StubData.md5(r.p("divNo") + r.p("trackMsgTwo") + r.p("amount")
                    + r.p("transTime") + r.p("mbsSeqNo")));
        }
        return mac.equalsIgnoreCase(StubData.md5(r.p("divNo") + orNull(r.p("trackMsg")) + orNull(r.p("cardPwd"))
                + r.p("amount") + r.p("transTime")));
    }

    /** Records the trade against the merchant, amount and card; the amount less the fee goes to the balance. */
    private StubReply trade(StubRequest r) {
        User u = d.merchant(r.p("merchantNo"));
        if (u == null) {
            return fail("商户不存在");
        }
        BigDecimal amount = StubData.amount(r.p("amount"));
        if (amount == null || amount.signum() <= 0) {
            return fail("交易金额错误");
        }
        String billNo = r.p("billNo");
        if (!d.billNos.contains(billNo)) {
            return fail("交易单号无效");
        }
        String seed = String.valueOf(Long.parseLong(billNo) + TRADE_SEED);
        String hmac = StubData.md5(r.p("loginMobile") + r.p("amount") + r.p("trackMsg") + seed);
        if (!hmac.equalsIgnoreCase(r.p("hmac"))) {
            return fail("交易校验失败(hmac)");
        }
        if (!transMacMatches(r)) {
            return fail("交易校验失败(transMac)");
        }
        String cardNo = r.p("cardNo");
        Auth auth = auth(cardNo);
        if (auth == null || auth.user != u) {
            return fail("卡片未鉴权，请重新刷卡");
        }
        if (auth.mustValidate) {
            return fail("请先完成持卡人认证");
        }
        if (auth.amount.compareTo(amount) != 0) {
            return fail("交易金额与鉴权金额不符");
        }
        if (r.p("cardPwd").isEmpty()) {
            return fail("请输入密码");
        }
        String orderNo = r.p("orderNo");
        ShopOrder order = null;
        for (ShopOrder o : d.shopOrders) {
            if (o.orderId.equals(orderNo)) {
                order = o;
            }
        }
        if (order != null) {
            if (order.user != u) {
                return fail("订单不存在");
            }
            if (order.paid) {
                return fail("订单已支付");
            }
            if (order.amount.compareTo(amount) != 0) {
                return fail("交易金额与订单不符");
            }
        }
        for (Trade t : d.trades) {
            if (!orderNo.isEmpty() && orderNo.equals(t.orderNo)) {
                return fail("订单已支付");
            }
        }
        d.billNos.remove(billNo);
        d.auths.remove(auth);
        if (order != null) {
            order.paid = true;
        }
        FeeQuota q = u.quota("6");
        Trade t = new Trade();
        t.orderId = d.number("T");
        t.user = u;
        t.orderNo = orderNo;
        t.billNo = billNo;
        t.amount = amount;
        t.fee = q == null ? new BigDecimal("0.00") : amount.multiply(q.rate()).setScale(2, RoundingMode.HALF_UP);
        t.cardNo = cardNo;
        t.device = r.p("diviDevice");
        t.readCardType = r.p("readCardType");
        t.icMsg = r.p("icMsg");
        t.cardPwd = r.p("cardPwd");
        t.createTime = LocalDateTime.now().withNano(0);
        d.trades.add(t);
        u.balance = u.balance.add(amount.subtract(t.fee));
        return succeed(obj("orderId", t.orderId, "orderNo", orderNo, "billNo", billNo, "amount", money(amount),
                "fee", money(t.fee), "cardNo", StubData.maskCard(cardNo), "merchantNo", u.merchantNoCore,
                "merchantName", u.merchantName, "transTime", t.createTime.format(StubData.TIME)));
    }

    /** Stores the signature picture (part "file", named <trade orderId>.png) with its trade. */
    private StubReply uploadSign(StubRequest r) {
        for (StubRequest.Part part : r.parts) {
            if (part.fileName == null) {
                continue;
            }
            String name = part.fileName.endsWith(".png") ? part.fileName.substring(0, part.fileName.length() - 4) : part.fileName;
            for (Trade t : d.trades) {
                if (t.orderId.equals(name)) {
                    byte[] b = part.data;
                    if (b.length < 8 || (b[0] & 0xFF) != 0x89 || b[1] != 'P' || b[2] != 'N' || b[3] != 'G') {
                        return fail("签名图片格式错误");
                    }
                    t.signature = b;
                    t.signatureName = part.fileName;
                    return succeed(null);
                }
            }
            return fail("交易不存在");
        }
        return fail("未收到签名图片");
    }

    /** Signs a reader in: its master key and a 120-character work key (PIN, MAC-DES and MAC parts of 40). */
    private StubReply workKey(StubRequest r) {
        String sn = r.p("deviceSn");
        String name = r.p("deviceName");
        if (sn.isEmpty()) {
            return fail("机具号为空");
        }
        if (!"ANF_01".equals(name) && !"G30".equals(name) && !"P27".equals(name) && !"P84".equals(name)) {
            return fail("不支持的机具型号");
        }
        Device dev = null;
        for (Device each : d.devices) {
            if (each.sn.equals(sn)) {
                dev = each;
            }
        }
        if (dev == null) {
            dev = new Device();
            dev.sn = sn;
            d.devices.add(dev);
        }
        dev.name = name;
        dev.masterKey = StubData.md5("master" + sn).toUpperCase();
        StringBuilder work = new StringBuilder();
        for (String part : new String[]{"pin", "macdes", "mac"}) {
            String key = StubData.md5(part + sn + System.nanoTime()).toUpperCase();
            work.append(key).append(StubData.md5(key).substring(0, 8).toUpperCase());
        }
        dev.workKey = work.toString();
        return succeed(obj("deviceSn", dev.masterKey, "workKey", dev.workKey));
    }

    /** A gather code for a signed-in reader of the merchant's. */
    private StubReply gatherCode(StubRequest r) {
        User u = d.merchant(r.p("merchantNo"));
        if (u == null) {
            return fail("商户不存在");
        }
        String sn = r.p("sn");
        for (Device dev : d.devices) {
            if (dev.sn.equals(sn)) {
                return succeed(obj("gatherCode", d.number("G"), "sn", sn));
            }
        }
        return fail("机具未签到");
    }
}
