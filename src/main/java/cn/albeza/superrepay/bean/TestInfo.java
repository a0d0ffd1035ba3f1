/*
 * Immutable triple for one photo slot, built through the constructor.
 */
package cn.albeza.superrepay.bean;

/**
 * One photo slot: its placeholder drawable (mID), state ("0" normal name, "1" warning name) and
 * the name shown under it.
 */
public class TestInfo {

    /**
     * A drawable resource id, so it only has meaning together with this app's resources.
     */
    private int mID;
    /**
     * A string, not a number, even though it holds "0" or "1".
     */
    private String state;
    private String textMsg;

    public TestInfo(int mID, String state, String textMsg) {
        this.mID = mID;
        this.state = state;
        this.textMsg = textMsg;
    }

    public int getmID() {
        return mID;
    }

    public String getState() {
        return state;
    }

    public String getTextMsg() {
        return textMsg;
    }
}
