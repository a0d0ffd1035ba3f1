/*
 * Receives the outcome of a card read as a numeric result code plus a message object.
 */
package cn.albeza.yfbnfc.emv;

public interface ResultCallback {
	public void onResult(int result, Object msg);
}
