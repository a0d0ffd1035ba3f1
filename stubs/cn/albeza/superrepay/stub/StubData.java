/*
 * Stand-in for the app's and the payment SDK's servers (see StubServer): everything the stand-in
 * server holds, in memory: users and their merchant records, cards, fee rates, codes it issued,
 * plans, orders, withdrawals, collections and SDK trades. Public fields so that a test can read
 * what the server computed or set a figure (a balance, a credit line) before a job runs.
 */
package cn.albeza.superrepay.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubData {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter DAYNUM = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Codes and tokens are good for five minutes and for one use. */
    static final long CODE_LIFE_MS = 5 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- version record (getVersionInfo) ----
    public String updateFlag = "0";
    public String appUrl = "http://repay.example/download/superrepay.apk";
    public String updateRemark = "";

    // ---- state ----
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Plan> plans = new ArrayList<>();
    /** Perfect-repay plan lists previewed and not yet generated, by origRepaymentPlanListNo. */
    public final Map<String, Plan> drafts = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<Collection> collections = new ArrayList<>();
    public final List<ShopOrder> shopOrders = new ArrayList<>();
    public final List<Trade> trades = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    final Map<String, Code> smsCodes = new LinkedHashMap<>();
    final Map<String, Code> picCodes = new LinkedHashMap<>();
    final Map<String, Code> tokens = new LinkedHashMap<>();
    final Map<String, String> wechatCodes = new LinkedHashMap<>();
    /** Card authorisations (swipe_auth_url) not yet used by a trade. */
    final List<Auth> auths = new ArrayList<>();
    /** Holder-verification SMS sent by ver_mobile_code_url, waiting for ver_user_url. */
    final List<Code> holderCodes = new ArrayList<>();
    /** Bill numbers handed out by get_bill_no_url and not used by a trade yet. */
    final Set<String> billNos = new HashSet<>();
    /**
     * Private half of the key the SDK encrypts its RSA fields with (CustomApplication.publicKey),
     * when the caller made that key pair; null leaves those fields opaque, as with the real key.
     */
    public java.security.PrivateKey sdkKey;
    String lastPicCode;
    private int seq;

    public static class User {
        public String mobile;
        public String name;
        public String idCardNo;
        public String merchantNo;
        public String merchantNoCore;
        public String unMerchantNo;
        public String merchantName;
        public String companyName = "天天还款";
        public String servicePhone = "4008000000";
        public String jumpActivate = "0";
        public String openid = "";
        public String unionid = "";
        public String headimgurl = "";
        public String nickname = "";
        /** "0" while no pay password is set, "1" afterwards. */
        public String payPwd = "0";
        /** The last values received, as the opaque RSA text they arrive as. */
        public String payPwdCipher;
        public String loginPwdCipher;
        public String deviceId;
        public BigDecimal balance = new BigDecimal("0.00");
        public BigDecimal freezeAmount = new BigDecimal("0.00");
        public BigDecimal cashFee = new BigDecimal("2.00");
        /** Settlement of collections: "1" T+1, "2" D+0, "3" T+0. */
        public String settleType = "1";
        /** Repay fee: amount x repayRate + singleFee per repayment. */
        public BigDecimal repayRate = new BigDecimal("0.0075");
        public BigDecimal singleFee = new BigDecimal("1.00");
        public long planAmountBegin = 100;
        public long planAmountEnd = 5000;
        public long repayAmountBegin = 1000;
        public long repayAmountEnd = 50000;
        /** Periods of an instalment plan. */
        public String planChangeTime = "2";
        /** The white-card credit line that funds a full repay. */
        public boolean whiteCardOpen = true;
        public BigDecimal whiteCardLine = new BigDecimal("50000.00");
        public BigDecimal whiteCardUsed = new BigDecimal("0.00");
        public final List<CreditCard> creditCards = new ArrayList<>();
        public final List<DebitCard> debitCards = new ArrayList<>();
        public final List<FeeQuota> feeQuotas = new ArrayList<>();
        /** Card numbers whose holder was verified through ver_user_url. */
        public final Set<String> verifiedCards = new HashSet<>();

        public BigDecimal whiteCardAvailable() {
            return whiteCardLine.subtract(whiteCardUsed).setScale(2, RoundingMode.HALF_UP);
        }

        public FeeQuota quota(String serviceType) {
            for (FeeQuota q : feeQuotas) {
                if (q.serviceType.equals(serviceType)) {
                    return q;
                }
            }
            return null;
        }

        public DebitCard settlementCard() {
            for (DebitCard c : debitCards) {
                if (c.settlement) {
                    return c;
                }
            }
            return null;
        }
    }

    public static class CreditCard {
        public String cardNo;
        public String accountNo;
        public String accountName;
        public String bankCode;
        public String bankName;
        public String statementDate;
        public String repaymentDate;
        public String mobile;
        public String validityDate;
        public String cvv2;
        /** What the card can still pay. */
        public BigDecimal availableLimit = new BigDecimal("50000.00");
    }

    public static class DebitCard {
        public int id;
        public String cardNo;
        public String accountNo;
        public String accountName;
        public String bankCode;
        public String bankName;
        public String mobile;
        public boolean settlement;
    }

    public static class FeeQuota {
        public String serviceType;
        /** e.g. "0.60%" */
        public String merRate;
        public String singleCountAmount;
        public String singleDaycardAmount;
        public String singleDaycardCount;
        public String singleDayAmount;

        FeeQuota(String serviceType, String merRate, String single, String daycardAmount, String daycardCount, String dayAmount) {
            this.serviceType = serviceType;
            this.merRate = merRate;
            this.singleCountAmount = single;
            this.singleDaycardAmount = daycardAmount;
            this.singleDaycardCount = daycardCount;
            this.singleDayAmount = dayAmount;
        }

        public BigDecimal rate() {
            return new BigDecimal(merRate.replace("%", "")).divide(new BigDecimal(100));
        }
    }

    public static class Plan {
        public int id;
        public String batchNo;
        public String listNo;
        public User user;
        public CreditCard card;
        /** "1" instalment, "2" full, "3" perfect. */
        public String repayType;
        public BigDecimal amount;
        public BigDecimal singleMax;
        public BigDecimal ensure;
        public BigDecimal fee;
        public LocalDate begin;
        public LocalDate end;
        public String remark;
        public LocalDateTime createTime;
        public String duplicateTimeStamp;
        public boolean paid;
        public LocalDate stoppedOn;
        public String orderNo;
        public final List<PlanItem> items = new ArrayList<>();

        public BigDecimal ensureAndFee() {
            return ensure.add(fee).setScale(2, RoundingMode.HALF_UP);
        }

        public int periods() {
            int n = 0;
            for (PlanItem item : items) {
                n = Math.max(n, item.index);
            }
            return n;
        }

        /** 0 awaiting payment, 1 not started, 2 repaying, 3 done, 6 stopped. */
        public String status(LocalDate today) {
            if (stoppedOn != null) {
                return "6";
            }
            if (!paid) {
                return "0";
            }
            if (today.isBefore(begin)) {
                return "1";
            }
            return today.isAfter(end) ? "3" : "2";
        }

        public boolean running(LocalDate today) {
            String s = status(today);
            return "1".equals(s) || "2".equals(s) || "5".equals(s);
        }

        /** 0 not done, 1 running (today), 2 done. */
        public String itemStatus(PlanItem item, LocalDate today) {
            if (!paid) {
                return "0";
            }
            LocalDate last = stoppedOn != null ? stoppedOn : today;
            if (item.day.isBefore(last)) {
                return "2";
            }
            return item.day.isEqual(today) && stoppedOn == null ? "1" : "0";
        }
    }

    public static class PlanItem {
        public LocalDate day;
        public int index;
        /** "IN" repayment into the card, "OUT" consumption from it. */
        public String type;
        public String merType;
        public BigDecimal amount;
        public LocalTime time;
    }

    /** What a paid plan leaves. */
    public static class Order {
        public String orderNo;
        public Plan plan;
        public CreditCard payCard;
        public BigDecimal paid;
        public LocalDateTime createTime;
    }

    public static class Withdrawal {
        public String orderNo;
        public User user;
        public BigDecimal amount;
        public BigDecimal fee;
        public String accNo;
        /** 2 paid out. */
        public String status;
        public LocalDateTime createTime;
    }

    /** A card collection (quick pay) made through getGatherCode, preFastPay and valFastPay. */
    public static class Collection {
        public String gatherCode;
        public String orderNo;
        public User user;
        public BigDecimal amount;
        public BigDecimal fee;
        public CreditCard card;
        /** 0 created, 1 code sent, 2 paid. */
        public String status = "0";
        public LocalDateTime createTime;
    }

    /** An order made by shopOrderShow for the SDK to pay. */
    public static class ShopOrder {
        public String orderId;
        public User user;
        public BigDecimal amount;
        public boolean paid;
    }

    /** A card trade made through the SDK (swipe_card_url). */
    public static class Trade {
        public String orderId;
        public User user;
        public String orderNo;
        public String billNo;
        public BigDecimal amount;
        public BigDecimal fee;
        public String cardNo;
        public String device;
        public String readCardType;
        public String icMsg;
        public String cardPwd;
        public byte[] signature;
        public String signatureName;
        public LocalDateTime createTime;
    }

    /** A reader signed in through work_url. */
    public static class Device {
        public String sn;
        public String name;
        public String masterKey;
        public String workKey;
    }

    static class Auth {
        User user;
        String cardNo;
        BigDecimal amount;
        boolean mustValidate;
        long at = System.currentTimeMillis();
    }

    static class Code {
        String value;
        String owner;
        String purpose;
        long issuedAt = System.currentTimeMillis();

        Code(String value, String owner, String purpose) {
            this.value = value;
            this.owner = owner;
            this.purpose = purpose;
        }

        boolean fresh() {
            return System.currentTimeMillis() - issuedAt <= CODE_LIFE_MS;
        }
    }

    // ---- banks: the stand-in's own card-BIN table ----

    /** code, name, supported for repay plans ("1"/"0"). */
    static final String[][] BANKS = {
            {"ICBC", "工商银行", "1"}, {"ABC", "农业银行", "1"}, {"BOC", "中国银行", "1"}, {"CCB", "建设银行", "1"},
            {"COMM", "交通银行", "1"}, {"CMB", "招商银行", "1"}, {"CEB", "光大银行", "1"}, {"CIB", "兴业银行", "1"},
            {"CITIC", "中信银行", "1"}, {"SPDB", "浦发银行", "1"}, {"CMBC", "民生银行", "1"}, {"PAB", "平安银行", "1"},
            {"GDB", "广发银行", "1"}, {"HXB", "华夏银行", "0"}, {"PSBC", "邮储银行", "0"},
    };

    /** BIN, bank code, card type. */
    static final String[][] BINS = {
            {"622588", "CMB", "CREDIT"}, {"622575", "CMB", "CREDIT"}, {"621485", "CMB", "DEBIT"},
            {"625330", "ICBC", "CREDIT"}, {"622202", "ICBC", "DEBIT"}, {"621226", "ICBC", "DEBIT"},
            {"436742", "CCB", "CREDIT"}, {"621700", "CCB", "DEBIT"},
            {"622836", "ABC", "CREDIT"}, {"622848", "ABC", "DEBIT"},
            {"625908", "BOC", "CREDIT"}, {"621661", "BOC", "DEBIT"},
            {"622155", "COMM", "CREDIT"}, {"622260", "COMM", "DEBIT"},
            {"622655", "CEB", "CREDIT"}, {"622309", "CIB", "CREDIT"}, {"622690", "CITIC", "CREDIT"},
            {"622521", "SPDB", "CREDIT"}, {"622622", "CMBC", "CREDIT"}, {"622298", "PAB", "CREDIT"},
            {"625809", "GDB", "CREDIT"}, {"622630", "HXB", "CREDIT"}, {"622188", "PSBC", "DEBIT"},
    };

    /** Merchant categories offered for collections: name, MCC. */
    static final String[][] MERCHANT_TYPES = {
            {"餐饮", "5812"}, {"超市", "5411"}, {"百货", "5311"}, {"加油", "5541"}, {"酒店", "7011"}, {"服装", "5651"},
    };

    /** {code, name, type} of the card number, or null when its BIN is not in the table. */
    static String[] bin(String accountNo) {
        for (String[] b : BINS) {
            if (accountNo != null && accountNo.startsWith(b[0])) {
                return new String[]{b[1], bankName(b[1]), b[2]};
            }
        }
        return null;
    }

    static String bankName(String code) {
        for (String[] b : BANKS) {
            if (b[0].equalsIgnoreCase(code)) {
                return b[1];
            }
        }
        return null;
    }

    static String bankCode(String name) {
        for (String[] b : BANKS) {
            if (name != null && (b[1].equals(name) || name.contains(b[1]))) {
                return b[0];
            }
        }
        return null;
    }

    static boolean repaySupported(String code) {
        for (String[] b : BANKS) {
            if (b[0].equalsIgnoreCase(code)) {
                return "1".equals(b[2]);
            }
        }
        return false;
    }

    // ---- making records ----

    User addUser(String mobile, String name, String idCardNo) {
        int n = next();
        User u = new User();
        u.mobile = mobile;
        u.name = name;
        u.idCardNo = idCardNo;
        u.merchantNo = "M" + (100000 + n);
        u.merchantNoCore = "C" + (100000 + n);
        u.unMerchantNo = "U" + (100000 + n);
        u.merchantName = name + "的店";
        u.nickname = name;
        u.openid = "o" + md5(mobile).substring(0, 16);
        u.unionid = "u" + md5("union" + mobile).substring(0, 16);
        u.feeQuotas.add(new FeeQuota("10004", "0.60%", "20000", "50000", "3", "100000"));
        u.feeQuotas.add(new FeeQuota("6", "0.38%", "5000", "20000", "5", "50000"));
        u.feeQuotas.add(new FeeQuota("10002", "0.38%", "5000", "10000", "10", "50000"));
        u.feeQuotas.add(new FeeQuota("10003", "0.38%", "5000", "10000", "10", "50000"));
        users.put(mobile, u);
        return u;
    }

    CreditCard addCreditCard(User u, String accountNo, String statementDate, String repaymentDate, String bankCode, String accountName) {
        String[] b = bin(accountNo);
        CreditCard c = new CreditCard();
        c.cardNo = "C" + (2000 + next());
        c.accountNo = accountNo;
        c.accountName = accountName == null || accountName.isEmpty() ? u.name : accountName;
        c.bankCode = b != null ? b[0] : bankCode;
        c.bankName = bankName(c.bankCode);
        c.statementDate = statementDate;
        c.repaymentDate = repaymentDate;
        c.mobile = u.mobile;
        u.creditCards.add(c);
        return c;
    }

    DebitCard addDebitCard(User u, String accountNo, String bankCode, String accountName) {
        String[] b = bin(accountNo);
        DebitCard c = new DebitCard();
        c.id = next();
        c.cardNo = "D" + (3000 + c.id);
        c.accountNo = accountNo;
        c.accountName = accountName == null || accountName.isEmpty() ? u.name : accountName;
        c.bankCode = b != null ? b[0] : bankCode;
        c.bankName = bankName(c.bankCode);
        c.mobile = u.mobile;
        u.debitCards.add(c);
        return c;
    }

    void setSettlementCard(User u, DebitCard card) {
        for (DebitCard c : u.debitCards) {
            c.settlement = c == card;
        }
    }

    // ---- lookups ----

    /** The user whose merchant number (or core merchant number) this is. */
    User merchant(String merchantNo) {
        if (merchantNo == null || merchantNo.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (merchantNo.equals(u.merchantNo) || merchantNo.equals(u.merchantNoCore)) {
                return u;
            }
        }
        return null;
    }

    Plan plan(String batchNo) {
        for (Plan p : plans) {
            if (p.batchNo.equals(batchNo)) {
                return p;
            }
        }
        return null;
    }

    /** A plan of this card that is running (not started yet or repaying). */
    Plan runningPlan(CreditCard card, LocalDate today) {
        for (Plan p : plans) {
            if (p.card == card && p.running(today)) {
                return p;
            }
        }
        return null;
    }

    // ---- codes ----

    String issueSms(String mobile, String purpose) {
        String value = digits(6);
        smsCodes.put(mobile, new Code(value, mobile, purpose));
        return value;
    }

    /** null when the code is right (and uses it up); otherwise the message to show. */
    String checkSms(String mobile, String value) {
        Code code = smsCodes.get(mobile);
        if (code == null || !code.fresh()) {
            return "验证码已失效，请重新获取";
        }
        if (!code.value.equals(value)) {
            return "验证码错误";
        }
        smsCodes.remove(mobile);
        return null;
    }

    String issueToken(String owner, String purpose) {
        String value = md5(owner + purpose + System.nanoTime() + RANDOM.nextLong()).substring(0, 16);
        tokens.put(value, new Code(value, owner, purpose));
        return value;
    }

    /** Uses up a one-time token of this owner and purpose; false when there is none. */
    boolean useToken(String value, String owner, String purpose) {
        Code t = tokens.get(value);
        if (t == null || !t.fresh() || !t.owner.equals(owner) || !t.purpose.equals(purpose)) {
            return false;
        }
        tokens.remove(value);
        return true;
    }

    /** Uses up any token of this owner and purpose. */
    boolean useAnyToken(String owner, String purpose) {
        for (Code t : new ArrayList<>(tokens.values())) {
            if (t.fresh() && t.owner.equals(owner) && t.purpose.equals(purpose)) {
                tokens.remove(t.value);
                return true;
            }
        }
        return false;
    }

    String issuePicCode(String key) {
        String value = digits(4);
        picCodes.put(key, new Code(value, key, "pic"));
        lastPicCode = value;
        return value;
    }

    String issueWechatCode(User u) {
        String value = "wx" + digits(10);
        wechatCodes.put(value, u.mobile);
        return value;
    }

    // ---- numbers and text ----

    int next() {
        return ++seq;
    }

    /** A number made of a prefix, today's date and a sequence, e.g. B20240501000007. */
    String number(String prefix) {
        return prefix + LocalDate.now().format(DAYNUM) + String.format("%06d", next());
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Parses a money amount; null when it is not a number. */
    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return null;
        }
    }

    static String last4(String accountNo) {
        return accountNo.length() <= 4 ? accountNo : accountNo.substring(accountNo.length() - 4);
    }

    static String maskCard(String accountNo) {
        if (accountNo.length() <= 10) {
            return accountNo;
        }
        StringBuilder sb = new StringBuilder(accountNo.substring(0, 6));
        for (int i = 6; i < accountNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(last4(accountNo)).toString();
    }

    static String maskName(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
