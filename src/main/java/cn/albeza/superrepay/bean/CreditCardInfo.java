/*
 * Carries one credit card's ten text fields, and can be written to a Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back by position. CREATOR is the entry point the platform uses to rebuild
 * instances. The public no-argument constructor leaves every field null.
 */
package cn.albeza.superrepay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One credit card of the merchant. status "1"/"2"/"5" means a plan is running on it;
 * statement_date and repayment_date are day-of-month integer strings; supportFlag "1" means the
 * card can be chosen for full repayment. It is Parcelable because screens pass it in Bundles.
 */
public class CreditCardInfo implements Parcelable {

    private String bank_code;
    private String bank_name;
    private String status;
    private String account_no;
    private String account_name;
    private String statement_date;
    private String repayment_date;
    private String card_no;
    private String business_code;
    private String supportFlag;

    public CreditCardInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value shifts into the wrong field.
     */
    protected CreditCardInfo(Parcel in) {
        bank_code = in.readString();
        bank_name = in.readString();
        status = in.readString();
        account_no = in.readString();
        account_name = in.readString();
        statement_date = in.readString();
        repayment_date = in.readString();
        card_no = in.readString();
        business_code = in.readString();
        supportFlag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bank_code);
        dest.writeString(bank_name);
        dest.writeString(status);
        dest.writeString(account_no);
        dest.writeString(account_name);
        dest.writeString(statement_date);
        dest.writeString(repayment_date);
        dest.writeString(card_no);
        dest.writeString(business_code);
        dest.writeString(supportFlag);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Must be public, static and named CREATOR for the platform to unparcel this class; it hands
     * each Parcel to the protected constructor.
     */
    public static final Creator<CreditCardInfo> CREATOR = new Creator<CreditCardInfo>() {
        @Override
        public CreditCardInfo createFromParcel(Parcel in) {
            return new CreditCardInfo(in);
        }

        @Override
        public CreditCardInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the platform to fill.
            return new CreditCardInfo[size];
        }
    };

    public String getBank_code() {
        return bank_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getStatus() {
        return status;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getStatement_date() {
        return statement_date;
    }

    public String getRepayment_date() {
        return repayment_date;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getBusiness_code() {
        return business_code;
    }

    public String getSupportFlag() {
        return supportFlag;
    }
}
