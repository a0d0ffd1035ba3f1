/*
 * Drives a card reader over a Bluetooth socket. Every request writes one frame and starts a fresh
 * ReaderTask thread, which waits for the reply and routes it by pendingOp (the operation in
 * flight) and, for swipes, by swipeStage (the step reached). When cosVersion is 0x42, frames go
 * out raw through writeRaw and replies return through handleFrame. Otherwise writeFrame adds a
 * fixed header and length, and replies return through dispatchFrame and handleResponse. Until
 * queryCosVersion gets a reply, cosVersion stays 0x40. Results reach the caller only through
 * SwiperListener callbacks, mostly on reader threads.
 */
package com.cylalix.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>蓝牙刷卡器走得流程 </p>
 */
class BluetoothSwiper2 {

	private static String logTag = "TradeCommand";

	/**
	 * dispatchFrame and handleFrame route nothing while this is null, so a flow started without a
	 * listener stops after its first reply.
	 */
	SwiperListener listener = null;
	/**
	 * Shared scratch for the swipe-flow commands; only the first length bytes are sent.
	 * sendAmountAndTime and sendTagQuery overwrite just the bytes they send and do not clear it
	 * first.
	 */
	private byte[] commandBuffer = null;
	/**
	 * Stored by every send; the constructor sets 300 and sendFrameAndListen and sendFrameDirect
	 * overwrite it, but ReaderTask.run always sets its own wait to 60 seconds.
	 */
	private int responseTimeout = 3000;
	private BluetoothSocket socket = null;
	/**
	 * The reader that owns the next reply. Each send replaces it before starting the new thread,
	 * and earlier readers compare it with themselves and quit, so only the newest request's reader
	 * reacts to the stream. It is volatile so those checks see the caller's write.
	 */
	private volatile Thread readerThread;
	private InputStream spareInputStream = null;

	private String lastData = "";

	/**
	 * Twelve-character trade time for the 0x42 flow; sendTradeCommandIc uses its first six
	 * characters for the date tag and its last six for the time tag.
	 */
	private String tradeTime;

	private byte reservedByte = 0;

	private byte[] scratchBuffer = null;
	private byte[] receiveBuffer = null;
	private ReaderTask readerTask;

	boolean sdkTestMode = false;
	/**
	 * Set by startWaitForCard; sendReadTradeInfo sends 0 in the third command byte when true and 1
	 * when false.
	 */
	private boolean readPinFlag;

	/**
	 * Amount for the 0x42 flow, inserted as hex text by buildTradeCommand and sendTradeCommandIc.
	 */
	private String amount;
	/**
	 * Amount and date-time for the other flow, stored by startWaitForCard only after both pass the
	 * 12-character check; queryCardStatus, sendCardSelect and sendAmountAndTime read them.
	 */
	private String tradeAmount;
	private String tradeDateTime;

	/**
	 * Chosen by handleCardType: 0 for a swiped card, 1 for chip or FJ. It starts at 0x02, for
	 * which handleCardSerial sends nothing further.
	 */
	private byte cardType;
	/**
	 * Chip-card tags keyed by tag hex. Each value is the whole tag, length and value text, so a
	 * repeated tag keeps only its last copy. Cleared when a chip or FJ card is detected and filled
	 * during stages 4 to 7.
	 */
	private Map cardTags;
	/**
	 * Magnetic-card tags, same layout as cardTags, cleared when a swipe is detected and filled by
	 * handleMagCardInfo.
	 */
	private Map magCardTags;

	/**
	 * Step of the non-0x42 swipe flow that the next pendingOp 5 reply belongs to: 1 card status, 0
	 * serial, 2 track data, 7 chip detect, then 3 init, 4 select, 5 amount and time, 6 tag query.
	 * Each send method sets it just before writing, and handleResponse switches on it.
	 */
	private int swipeStage = 0;

	private boolean fjCardFlag = false;// 标识FJ卡流程

	/// ///////////////////COS/////////////////////////////////////////////
	private int cosVersion = 0x40;

	/**
	 * True between handleCardTypeResponse sending GET_SERIAL and that reply arriving;
	 * sendPendingCancel refuses to cancel while it is set.
	 */
	private boolean serialPending = false;
	/**
	 * 1 for magnetic, 2 for chip in the 0x42 flow; set by handleCardTypeResponse and read by
	 * handleSerialRead to pick the next command.
	 */
	private int tradeMode;
	/**
	 * Operation awaiting a reply, 0 when idle. Values 1 to 7 are routed by dispatchFrame; 48 to 53
	 * by handleFrame; 54 by the reader itself. Timeouts and most I/O errors report only when it is
	 * nonzero, and most ending paths reset it.
	 */
	private int pendingOp = 0;

	/// ///////////////////COS//////////////////////////////////////////////

	public BluetoothSwiper2(BluetoothSocket socket) {
		commandBuffer = new byte[512];
		scratchBuffer = new byte[144];
		receiveBuffer = new byte[1024];
		this.socket = socket;
		cardType = 0x02;
		responseTimeout = 300;
		cardTags = new HashMap();
		magCardTags = new HashMap();
		readerTask = new ReaderTask(responseTimeout);
	}

	public void setListener(SwiperListener listener) {
		this.listener = listener;
	}

	/**
	 * Packs the first two bytes big-endian, so 0x90, 0x00 give 36864. Reports with the current
	 * pendingOp and leaves it set.
	 */
	public void reportStatusWord(byte[] data) {
		int statusWord = ((data[0] & 0xff) << 8) + (data[1] & 0xff);

		if (listener != null) {
			listener.onStatus(statusWord, pendingOp);
		}
	}

	/**
	 * Arrays.copyOf pads a frame shorter than seven bytes with zeros before the comparison.
	 */
	public boolean isBluesynFrame(byte[] frame) {
		byte[] prefix = Arrays.copyOf(frame, 7);
		return Arrays.equals(FrameConstants.BLUESYN, prefix);
	}

	/**
	 * Formats high then low as hex text and parses it back, giving high times 256 plus low.
	 * handleResponse passes the last byte as low, so a reply ending 6E 07 yields 28167.
	 */
	public int readLittleEndianWord(byte low, byte high) {
		byte[] word = new byte[]{high, low};
		return Integer.valueOf(HexUtil.toHex(word, 2), 16).intValue();
	}

	/**
	 * Same computation. dispatchFrame passes frame[8] as low and frame[7] as high, reading back
	 * the length writeFrame stores there; bytes 00 11 give 17.
	 */
	public int readTwoByteWord(byte low, byte high) {
		byte[] word = new byte[]{high, low};
		return Integer.valueOf(HexUtil.toHex(word, 2), 16).intValue();
	}

	/**
	 * Replaces readerThread before writing so any older reader quits, and starts the new reader
	 * only after the write. If writeFrame fails, the reader still starts; with pendingOp cleared,
	 * its eventual timeout reports nothing.
	 */
	private void sendFrameAndListen(byte[] frame, short length, int timeout) {
		this.readerThread = new Thread(this.readerTask); // an older reader lets the reply go
		this.responseTimeout = timeout;
		this.writeFrame(frame, length);
		this.readerThread.start();
	}

	/**
	 * Wire layout is seven fixed header bytes, a two-byte big-endian payload length, then the
	 * payload. A 5-byte command goes out as 14 bytes, with 00 05 at offsets 7 and 8. The payload
	 * must fit in the 503 bytes after the header. A write failure reports 20486 and clears
	 * pendingOp, but only when a listener is set.
	 */
	private void writeFrame(byte[] frame, short length) {
		byte[] buf = new byte[512];

		try {
			OutputStream out = this.socket.getOutputStream();
			buf[0] = 66;
			buf[1] = 76;
			buf[2] = 85;
			buf[3] = 69;
			buf[4] = 83;
			buf[5] = 89;
			buf[6] = 78;
			buf[7] = (byte) (length >> 8 & 255);
			buf[8] = (byte) (length & 255);
			System.arraycopy(frame, 0, buf, 9, length);
			out.write(buf, 0, length + 9);
			out.flush();
		} catch (IOException ex) {
			LogUtil.warn(logTag, "发送数据失败");
			if (this.listener != null) {
				this.listener.onStatus(20486, this.pendingOp);
				this.pendingOp = 0;
			}
		}
	}


	// 初始化指令
	public void sendInitCommand() {
		// Stage 3 begins the chip exchange after stage 7; handleResponse checks the reply for
		// 0x9000 and then calls sendCardSelect.
		this.swipeStage = 3;
		Arrays.fill(this.commandBuffer, (byte) 0);
		this.commandBuffer[0] = 126;
		this.commandBuffer[1] = 16;
		this.commandBuffer[2] = 0;
		this.commandBuffer[3] = 0;
		this.commandBuffer[4] = 0;
		this.sendFrameAndListen(this.commandBuffer, (short) 5,
				this.responseTimeout);
	}

	/**
	 * Stage 4. For an FJ card the first three bytes of tradeDateTime follow the header with length
	 * byte 3, an 8-byte command; otherwise 5 bytes with no data are sent.
	 */
	private void sendCardSelect() {

		this.swipeStage = 4;
		Arrays.fill(this.commandBuffer, (byte) 0);
		this.commandBuffer[0] = 126;
		this.commandBuffer[1] = 16;
		this.commandBuffer[2] = 0;
		this.commandBuffer[3] = 1;
		this.commandBuffer[4] = 0;

		if (this.fjCardFlag) {
			this.commandBuffer[4] = 3;
			byte[] dateBytes = HexUtil.toBytes(tradeDateTime);
			System.arraycopy(dateBytes, 0, this.commandBuffer, 11, 3);
			this.commandBuffer[5] = dateBytes[0];
			this.commandBuffer[6] = dateBytes[1];
			this.commandBuffer[7] = dateBytes[2];
			this.sendFrameAndListen(this.commandBuffer, (short) 8,
					this.responseTimeout);
		} else {
			this.sendFrameAndListen(this.commandBuffer, (short) 5,
					this.responseTimeout);
		}

	}

	/**
	 * Stage 5: length byte 12, then six bytes of amount and six of time, 17 bytes in all. Both
	 * strings must decode to at least six bytes, which the 12-character check in startWaitForCard
	 * provides.
	 */
	private void sendAmountAndTime(String amount, String tradeTime) {

		this.swipeStage = 5;

		this.commandBuffer[0] = 126;
		this.commandBuffer[1] = 65;
		this.commandBuffer[2] = 0;
		this.commandBuffer[3] = 0;
		this.commandBuffer[4] = 12;
		byte[] amountBytes = HexUtil.toBytes(amount);
		System.arraycopy(amountBytes, 0, this.commandBuffer, 5, 6);
		byte[] timeBytes = HexUtil.toBytes(tradeTime);
		System.arraycopy(timeBytes, 0, this.commandBuffer, 11, 6);
		this.sendFrameAndListen(this.commandBuffer, (short) 17,
				this.responseTimeout);

	}

	/**
	 * Stage 6. Its reply is merged into cardTags and handed to onTags with type 1, which ends the
	 * chip flow.
	 */
	private void sendTagQuery() {

		this.swipeStage = 6;
		this.commandBuffer[0] = 126;
		this.commandBuffer[1] = 65;
		this.commandBuffer[2] = 0;
		this.commandBuffer[3] = 1;
		this.commandBuffer[4] = 0;
		this.sendFrameAndListen(this.commandBuffer, (short) 5,
				this.responseTimeout);
	}

	/**
	 * Maps two internal codes before reporting: 1000 becomes 20485, and 12288 (0x3000, used for
	 * bad input lengths) becomes 20486. Any other code passes through unchanged. pendingOp is not
	 * cleared here.
	 */
	private void reportError(int code, int op) {

		LogUtil.enter(logTag);
		if (code == 1000) {
			code = 20485;
		}

		if (code == 12288) {
			code = 20486;
		}

		if (this.listener != null) {
			this.listener.onStatus(code, op);
		}
	}

	/**
	 * Each key must be 40 hex characters, which is 20 bytes; a wrong length reports 0x3000, turned
	 * into 20486. Under 0x42 the keys are sent in the order pin, track, mac; otherwise pin, mac,
	 * track.
	 */
	public void startLoadKeys(String pinKey, String macKey, String trackKey) {
		boolean flag = true;
		flag &= pinKey.length() == 40;
		flag &= macKey.length() == 40;
		flag &= trackKey.length() == 40;
		if (!flag) {
			reportError(0x3000, pendingOp);
		} else if (this.cosVersion == 0x42) {
			sendLoadKeyCommand(pinKey, trackKey, macKey);
		} else {
			sendLoadWorkingKey(pinKey, macKey, trackKey);
		}

	}


	/**
	 * pendingOp 2 makes dispatchFrame report the reply's status word. The body is three 20-byte
	 * keys at offsets 5, 25 and 45, with length byte 60, for 65 bytes in all.
	 */
	private void sendLoadWorkingKey(String pinKey, String macKey, String trackKey) {
		this.pendingOp = 2;
		byte[] cmd = new byte[128];
		byte[] pik = HexUtil.toBytes(pinKey);
		byte[] mak = HexUtil.toBytes(macKey);
		byte[] tdk = HexUtil.toBytes(trackKey);
		cmd[0] = 126;
		cmd[1] = 81;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = 60;
		System.arraycopy(pik, 0, cmd, 5, 20);
		System.arraycopy(mak, 0, cmd, 25, 20);
		System.arraycopy(tdk, 0, cmd, 45, 20);
		this.sendFrameAndListen(cmd, (short) 65, this.responseTimeout);
	}

	/**
	 * The status word comes from the last two bytes. A cancel status (28167) ends the flow at any
	 * stage; otherwise swipeStage picks the step. Each successful step sends the next command, so
	 * the chain runs on reader threads. Any non-0x9000 status at stages 3 to 7 reports 1000
	 * (mapped to 20485) and stops without resetting state.
	 */
	private void handleResponse(byte[] data) {
		LogUtil.enter(logTag);
		int sw = this.readLittleEndianWord(data[data.length - 1], data[data.length - 2]);
		LogUtil.info(logTag, "res : " + String.format("%02x", sw));
		LogUtil.info(logTag, "swiperTag : " + swipeStage);
		String[] tlvParts;

		if (sw == 28167) {
			if (listener != null) {
				listener.onCancelled(true);
			}
			pendingOp = 0;
			swipeStage = 0;
		} else if (swipeStage == 0) {
			LogUtil.debug(logTag, "-- GET KSN");
			this.handleCardSerial(data, sw);
		} else if (swipeStage == 1) {
			this.handleCardType(sw);
		} else if (swipeStage == 2) {
			this.handleMagCardInfo(data, sw);
		} else if (3 == swipeStage) {
			if (sw != 0x9000) {
				reportError(1000, this.pendingOp);
				return;
			}
			if (this.listener != null) {
				this.listener.onProgress(20483);
			}
			this.sendCardSelect();
		} else if (4 == swipeStage) {
			if (sw != 0x9000) {
				reportError(1000, this.pendingOp);
				return;
			}
			// Only FJ replies carry the serial and FID at this point; chip cards got them at
			// stages 0 and 7.
			if (fjCardFlag) {
				if (!this.parseSerialResponse(data)) {
					return;
				}
			}

			this.sendAmountAndTime(this.tradeAmount, this.tradeDateTime);
		} else if (5 == swipeStage) {

			byte[] sw12 = new byte[2];
			System.arraycopy(data, data.length - 2, sw12, 0, 2);
			// Checks the two status bytes for 6E 0B, reported as 28171 with pendingOp cleared,
			// before the general failure path.
			if (sw12[0] == 0x6e && sw12[1] == 0xb) {
				reportError(28171, this.pendingOp);
				pendingOp = 0;
				return;
			}

			if (sw != 0x9000) {
				reportError(1000, this.pendingOp);
				return;
			}

			byte[] cardTlvs = new byte[256];
			// Skips the first byte and the two status bytes: for a 20-byte reply, bytes 1 to 17
			// become hex text. The copy into 256 bytes needs the reply to be at most 258 bytes.
			System.arraycopy(data, 1, cardTlvs, 0, data.length - 2);

			this.lastData = HexUtil.toHex(cardTlvs, data.length - 3);
			List tlvList = TlvUtil.parseTlvList(this.lastData);
			for (int index = 0; index < tlvList.size(); ++index) {

				tlvParts = (String[]) tlvList.get(index);
				// Each entry is tag, length and value text; the concatenation is stored under its
				// tag, replacing any earlier copy.
				String tlv = tlvParts[0] + tlvParts[1] + tlvParts[2];
				this.cardTags.put(tlvParts[0], tlv);
			}

			if (this.listener != null) {
				this.listener.onProgress(20484);
			}

			this.sendTagQuery();
		} else if (6 == swipeStage) {
			if (sw != 0x9000) {
				reportError(1000, this.pendingOp);
				return;
			}

			// Unlike stage 5, no leading byte is skipped: everything but the status word is
			// parsed.
			this.lastData = HexUtil.toHex(data, data.length - 2);
			List tlvList = TlvUtil.parseTlvList(this.lastData);
			for (int index = 0; index < tlvList.size(); ++index) {
				tlvParts = (String[]) tlvList.get(index);
				String tlv = tlvParts[0] + tlvParts[1] + tlvParts[2];
				this.cardTags.put(tlvParts[0], tlv);
			}
			if (this.listener != null) {
				// Type 1 marks chip-card tags; handleMagCardInfo uses 0 for the magnetic set.
				this.listener.onTags(cardTags, 1);
			}
		} else if (7 == swipeStage) {
			if (sw != 0x9000) {
				reportError(1000, this.pendingOp);
				return;
			}

			/*
			 * 获取到卡片信息。
			 */
			String fid = HexUtil.toHex(data, 11);
			// The first 11 reply bytes become hex text, and characters 4 and 5 (the third byte)
			// are replaced by 08, so AABBCCDD... becomes AABB08DD.... The result is stored as 9F1E
			// before sendInitCommand starts stage 3.
			String fixedFid = fid.substring(0, 4) + "08"
					+ fid.substring(6, fid.length());
			this.cardTags.put("9F1E", fixedFid);

			sendInitCommand();
		}

	}

	/**
	 * Tag 01 holds a length byte and then that many serial bytes, which become the text for
	 * setKsn. In tag 06, hex characters 4 and 5 are read as a decimal count N, and the first N+3
	 * bytes are kept as the FID; a count of 08 keeps 22 characters. A missing tag, or a count that
	 * is not decimal digits, reports 1000 and returns false, which stops the flow.
	 */
	private boolean parseSerialResponse(byte[] data) {
		LogUtil.info(logTag, "序列号数据 : " + LogUtil.toHex(data));
		HashMap tlvMap = this.parseTlvMap(Arrays.copyOf(data, data.length - 2));
		String serialValue = (String) tlvMap.get("01");
		if (serialValue == null) {
			this.reportError(1000, this.pendingOp);
			return false;
		} else {
			byte[] serialBytes = HexUtil.toBytes(serialValue);
			byte[] serialNo = Arrays.copyOfRange(serialBytes, 1, serialBytes[0] + 1);
			LogUtil.info(logTag, "序列号 : " + LogUtil.toHex(serialNo));
			String serial;
			try {
				serial = new String(serialNo, "utf-8");
			} catch (UnsupportedEncodingException ex) {
				LogUtil.warn(logTag, "不该有的错误 UTF-8");
				this.reportError(1000, this.pendingOp);
				return false;
			}
			if (this.listener != null) {
				this.listener.setKsn(serial);
			}
			String fidValue = (String) tlvMap.get("06");
			if (fidValue == null) {
				this.reportError(1000, this.pendingOp);
				return false;
			} else {
				LogUtil.info(logTag, "fid == " + fidValue);
				int fidLength;
				try {
					String lengthText = fidValue.substring(4, 6);
					fidLength = Integer.parseInt(lengthText);
				} catch (Exception ex) {
					this.reportError(1000, this.pendingOp);
					return false;
				}
				String fid = fidValue.substring(0,
						(fidLength + 3) * 2).toUpperCase();
				this.cardTags.put("9F1E", fid);
				LogUtil.info(logTag, "FID == " + this.cardTags.get("9F1E"));
				return true;
			}
		}
	}

	/**
	 * Reads records of a one-byte tag and a one-byte length until the end. Keys come from %02x of
	 * the signed tag, so tags from 0x80 up give eight hex digits. A value running past the end is
	 * zero-padded by copyOfRange, while a negative length or a lone final tag byte throws.
	 */
	private HashMap<String, String> parseTlvMap(byte[] data) {
		HashMap map = new HashMap();
		if (data != null) {
			for (int pos = 0; pos < data.length; ) {
				byte tag = data[pos];
				byte len = data[pos + 1];
				int start = pos + 2;
				byte[] value = Arrays.copyOfRange(data, start, start + len);
				pos = start + len;
				map.put(String.format("%02x", Integer.valueOf(tag)), LogUtil.toHex(value));
			}
		}

		return map;
	}

	/**
	 * Stage 0 reply: a length byte, then the serial text, rejected with 1000 if the length is
	 * negative or longer than what follows. After setKsn, cardType picks the next step: 0 reads
	 * track data (stage 2), 1 asks for chip detection (stage 7), and any other value stops here.
	 */
	private void handleCardSerial(byte[] data, int sw) {

		LogUtil.enter(logTag);

		if (sw != 0x9000) {
			reportError(1000, pendingOp);
			return;
		} else {
			int len = data[0];
			if (len < 0 || len > data.length - 1) {
				reportError(1000, pendingOp);
				return;
			}
			byte[] sn = new byte[len];
			System.arraycopy(data, 1, sn, 0, len);
			String value;
			try {
				value = new String(sn, "utf-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.warn(logTag, "不该有的错误 UTF-8");
				reportError(1000, pendingOp);
				return;
			}
			if (this.listener != null) {
				this.listener.setKsn(value);
			}
		}

		if (this.cardType == 0) {
			this.sendReadTradeInfo();
		} else if (this.cardType == 1) {
			this.sendIcDetect();
		}

	}

	/**
	 * 36864 is 0x9000. The two bytes just before the status word are checked for 6E 0B (cancel,
	 * 28171), and a body of exactly 6E 08 is reported as 28168. Otherwise the body is parsed as
	 * TLV text into magCardTags and sent with type 0. A bare 28168 status is also reported as
	 * 28168, and any other status goes to reportError unchanged.
	 */
	private void handleMagCardInfo(byte[] data, int sw) {

		LogUtil.enter(logTag);
		if (sw == 36864) {

			byte sw12[] = new byte[2];
			if (data.length >= 4) System.arraycopy(data, data.length - 4, sw12, 0, 2);
			if (sw12[0] == 0x6e && sw12[1] == 0xb) {
				reportError(28171, this.pendingOp);
				this.pendingOp = 0;
				return;
			}

			byte data0[] = new byte[data.length - 2];
			System.arraycopy(data, 0, data0, 0, data.length - 2);

			if (data0.length == 2 && data0[0] == 0x6e && data0[1] == 0x8) {
				LogUtil.warn(logTag, "!!!! 卡片降级使用");
				reportError(28168, this.pendingOp);
				return;
			}

			String tlvHex = HexUtil.toHex(data0, data0.length);
			List list = TlvUtil.parseTlvList(tlvHex);
			for (int i = 0; i < list.size(); i++) {
				String tlvParts[] = (String[]) list.get(i);
				String tlv = tlvParts[0] + tlvParts[1] + tlvParts[2];
				magCardTags.put(tlvParts[0], tlv);
			}

			if (listener != null) {
				listener.onTags(magCardTags, 0);
			}
		} else if (28168 == sw) {
			LogUtil.warn(logTag, "!!! 卡片降级使用 2");
			reportError(28168, this.pendingOp);
			return;
		} else {
			LogUtil.warn(logTag, "获取词条卡数据失败");
			reportError(sw, this.pendingOp);
			return;
		}

	}

	/**
	 * Maps the stage 1 status to a card kind. 0x9000 (magnetic) and 0x6E04 (chip) both fetch the
	 * serial first, while 0x6E0A (FJ) goes straight to sendCardSelect and takes the serial from
	 * that reply. Each kind clears only its own tag map. 0x6E0B and 0x6E03 are reported unchanged
	 * and any other status as 0x6E05; the last two also reset swipeStage.
	 */
	private void handleCardType(int res) {

		LogUtil.enter(logTag);

		if (res == 0x9000) {
			LogUtil.debug(logTag, "-- CardType : MC");
			this.fjCardFlag = false;
			this.magCardTags.clear();
			this.cardType = 0;
			if (this.listener != null) {
				this.listener.onProgress(20482);
			}
			this.sendSerialQuery();
		} else if (0x6E04 == res) {
			this.fjCardFlag = false;
			LogUtil.debug(logTag, "-- CardType : IC");
			if (this.listener != null) {
				this.listener.onProgress(20481);
			}

			this.cardTags.clear();
			this.cardType = 1;
			this.sendSerialQuery();
		} else if (0x6E0A == res) {
			this.fjCardFlag = true;
			LogUtil.debug(logTag, "-- CardType : FJ");
			if (this.listener != null) {
				this.listener.onProgress(20480);
			}

			this.cardTags.clear();
			this.cardType = 1;
			this.sendCardSelect();
		} else if (0x6E0B == res) {
			LogUtil.warn(logTag, "等待刷卡时，（按键）取消交易。");
			reportError(0x6E0B, this.pendingOp);
			this.pendingOp = 0;
		} else if (0x6E03 == res) {
			LogUtil.warn(logTag, "刷卡器等待超时");
			reportError(0x6E03, this.pendingOp);
			this.pendingOp = 0;
			swipeStage = 0;
		} else {
			LogUtil.warn(logTag, "其他错误。");
			reportError(0x6E05, this.pendingOp);
			this.pendingOp = 0;
			swipeStage = 0;
		}
	}

	/**
	 * Stage 1 under pendingOp 5. The body is TLVs 11 01 03 and 12 01 timeout, plus 13 06 amount
	 * when icDetectFlag is set, giving length byte 6 (11 bytes) or 14 (19 bytes). The timeout's
	 * decimal text goes through HexUtil.toBytes and only the first byte is sent, which a two-digit
	 * value such as 30 fills. tradeAmount must be set when the flag is on.
	 */
	public void queryCardStatus(int txnTimeout, boolean icDetectFlag) {

		Log.d("Swiper", "获取刷卡或插卡状态");
		this.swipeStage = 1;
		byte[] cmd = new byte[32];
		byte[] timeoutBytes = HexUtil.toBytes(Integer.toString(txnTimeout));
		cmd[0] = 126;
		cmd[1] = 82;
		cmd[2] = 0;
		cmd[3] = 0;

		cmd[5] = 0x11;
		cmd[6] = 0x01;
		cmd[7] = 0x03;

		cmd[8] = 0x12;
		cmd[9] = 0x01;
		cmd[10] = timeoutBytes[0];

		if (icDetectFlag) {
			cmd[4] = 0xE;
			cmd[11] = 0x13;
			cmd[12] = 0x06;
			byte[] amountBytes = HexUtil.toBytes(this.tradeAmount);

			for (int i = 0; i < 6; ++i) {
				cmd[13 + i] = amountBytes[i];
			}

			this.sendFrameAndListen(cmd, (short) 19, txnTimeout);
		} else {
			cmd[4] = 6;
			this.sendFrameAndListen(cmd, (short) 11, txnTimeout);
		}

	}

	/**
	 * Same bytes as sendTerminalInfoQuery; only the state differs. pendingOp stays 5, and stage 0
	 * sends the reply to handleCardSerial.
	 */
	public void sendSerialQuery() {

		this.swipeStage = 0;
		byte[] cmd = new byte[32];
		cmd[0] = -128;
		cmd[1] = 11;
		cmd[2] = 1;
		cmd[3] = 0;
		cmd[4] = 0x17;
		this.sendFrameAndListen(cmd, (short) 5, this.responseTimeout);

	}

	/**
	 * Stage 7; handleResponse turns this reply's first 11 bytes into the 9F1E value.
	 */
	private void sendIcDetect() {

		LogUtil.enter(logTag);
		this.swipeStage = 7;
		byte[] cmd = new byte[32];
		cmd[0] = -128;
		cmd[1] = 11;
		cmd[2] = 9;
		cmd[3] = 0;
		cmd[4] = 13;
		this.sendFrameAndListen(cmd, (short) 5, this.responseTimeout);

	}

	/**
	 * Stage 2; the reply is the swiped card's track TLVs, handled by handleMagCardInfo.
	 */
	private void sendReadTradeInfo() {
		LogUtil.enter(logTag);
		this.swipeStage = 2;
		byte[] cmd = new byte[32];
		if (this.readPinFlag) {
			cmd[0] = 126;
			cmd[1] = 83;
			cmd[2] = 0;
			cmd[3] = 0;
			cmd[4] = 0;
		} else {
			cmd[0] = 126;
			cmd[1] = 83;
			cmd[2] = 1;
			cmd[3] = 0;
			cmd[4] = 0;
		}

		this.sendFrameAndListen(cmd, (short) 5, this.responseTimeout);

	}

	/**
	 * Under 0x42 the reply reaches handleSerialResult and comes back as raw serial bytes;
	 * otherwise pendingOp 4 makes dispatchFrame pass the payload to onTerminalInfo.
	 */
	public void readTerminalInfo() {

		LogUtil.enter(logTag);
		if (this.cosVersion == 0x42) {
			this.sendGetSerialCommand();
		} else {
			this.sendTerminalInfoQuery();
		}

	}

	private void sendTerminalInfoQuery() {

		LogUtil.enter(logTag);

		this.pendingOp = 4;

		byte[] cmd = new byte[32];
		cmd[0] = -128;
		cmd[1] = 11;
		cmd[2] = 1;
		cmd[3] = 0;
		cmd[4] = 0x17;
		this.sendFrameAndListen(cmd, (short) 5, this.responseTimeout);

	}

	/**
	 * Which flow runs depends on cosVersion. Under 0x42 only amount and tradeTime are used; pin
	 * and fjCard apply only to the other flow.
	 */
	public void startReadCard(String amount, String tradeTime, boolean pin,
							  boolean fjCard) {

		LogUtil.enter(logTag);
		LogUtil.info(logTag, "测试版本 ---- SDK");
		sdkTestMode = false;
		if (this.cosVersion == 0x42) {
			this.startTradeFlow(amount, tradeTime);
		} else {
			this.startWaitForCard(amount, tradeTime, pin, fjCard);
		}

	}

	private void startWaitForCard(String amount, String tradeTime, boolean pin,
								  boolean fjFlag) {
		LogUtil.enter(logTag);
		// pendingOp is set before validation, so a bad amount or time is reported as 0x3000 (then
		// 20486) against operation 5. Both strings must be exactly 12 characters. The card-status
		// wait uses 30, and fjFlag decides whether the amount is sent with it.
		this.pendingOp = 5;
		boolean flag = true;
		flag &= amount.length() == 12;
		flag &= tradeTime.length() == 12;
		if (!flag) {
			reportError(0x3000, this.pendingOp);
		} else {
			this.tradeAmount = amount;
			this.tradeDateTime = tradeTime;
			this.readPinFlag = pin;
			Log.d("Swipper", "获取卡状态");
			this.queryCardStatus(30, fjFlag);
		}
	}

	/**
	 * Returns whether a cancel was written; both paths refuse outside the waiting-for-card step.
	 */
	public boolean cancelTrade() {
		return this.cosVersion == 0x42 ? this.sendPendingCancel() : this
				.sendIcCancel();
	}

	/**
	 * Allowed only while waiting for a card (pendingOp 5, stage 1); byte 3 ends as 0xFF after the
	 * OR. The frame goes through writeFrame without starting a reader, so its reply returns to the
	 * reader already running for queryCardStatus.
	 */
	private boolean sendIcCancel() {
		boolean sent = true;
		LogUtil.enter(logTag);
		if (this.pendingOp == 5 && this.swipeStage == 1) {
			Arrays.fill(this.commandBuffer, (byte) 0);
			this.commandBuffer[0] = 126;
			this.commandBuffer[1] = 86;
			this.commandBuffer[2] = 1;
			this.commandBuffer[3] = 127;
			commandBuffer[3] |= 0x80;
			this.commandBuffer[4] = 0;
			this.writeFrame(this.commandBuffer, (short) 5);
			sent = true;
		} else {
			sent = false;
		}
		return sent;
	}


	/**
	 * Sends the bytes as given, with no header; used by the 0x42 flow. A failure reports 20486 and
	 * clears pendingOp only when a listener is set.
	 */
	private void writeRaw(byte[] frame, short length) {
		try {
			OutputStream out = this.socket.getOutputStream();
			out.write(frame, 0, length);
			out.flush();
			LogUtil.debug(logTag, "数据发送成功 : " + LogUtil.toHex(frame));
		} catch (IOException ex) {
			LogUtil.warn(logTag, "数据发送失败");
			if (this.listener != null) {
				this.listener.onStatus(20486, this.pendingOp);
				this.pendingOp = 0;
			}
		}

	}

	/**
	 * XOR of every byte, giving 0 to 255: bytes 12 34 give 0x26, and empty input gives 0.
	 */
	public int calcChecksum(byte[] data) {
		byte sum = 0;

		for (int i = 0; i < data.length; ++i) {
			sum = (byte) (sum ^ data[i]);
		}
		return sum & 255;
	}

	/**
	 * Bytes 2 and 3 big-endian, minus 6, give the data length: 00 0C gives 6. The reader checks
	 * this against the received size before handleFrame uses it.
	 */
	private int getFrameLength(byte[] frame) {
		return (frame[2] & 255) * 256 + (frame[3] & 255) - 6;
	}

	/**
	 * The two command bytes at offsets 5 and 6, compared with TradeApdus constants in handleFrame.
	 */
	private byte[] getCommandBytes(byte[] data) {
		return Arrays.copyOfRange(data, 5, 7);
	}

	/**
	 * Status bytes sit at offsets 8 and 9; the byte at offset 7 is not read.
	 */
	private byte[] getStatusBytes(byte[] data) {
		return Arrays.copyOfRange(data, 8, 10);
	}

	/**
	 * Data starts at offset 10, so a length field of 0x000C selects bytes 10 to 15.
	 */
	private byte[] getDataBytes(byte[] frame) {
		return Arrays.copyOfRange(frame, 10, this.getFrameLength(frame) + 10);
	}

	/**
	 * Routes a 0x42 reply by pendingOp and command bytes. Order matters: the cancel test comes
	 * before the serial test, so a cancel reply is handled whatever is pending, and operation 48
	 * reaches handleSerialRead only for CMD_SERIAL replies. pendingOp 51 is routed without
	 * checking the command. Nothing is routed without a listener.
	 */
	private void handleFrame(byte[] data) {
		LogUtil.enter(logTag);
		this.getFrameLength(data);
		byte[] statusBytes = this.getStatusBytes(data);
		byte[] cmdBytes = this.getCommandBytes(data);
		byte[] dataBytes = this.getDataBytes(data);
		LogUtil.info(logTag, "SW   : " + LogUtil.toHex(statusBytes));
		LogUtil.info(logTag, "CM   : " + LogUtil.toHex(cmdBytes));
		LogUtil.info(logTag, "DA   : " + LogUtil.toHex(dataBytes));

		if (this.listener != null) {
			if (this.pendingOp == 53
					&& Arrays.equals(TradeApdus.CMD_LOAD_KEY, cmdBytes)) {
				this.handleLoadKeyResponse(statusBytes);
			} else if (this.pendingOp == 51) {
				this.handleSerialResult(statusBytes, dataBytes);
			} else if (this.pendingOp == 48
					&& Arrays.equals(cmdBytes, TradeApdus.CMD_CARD_TYPE)) {
				this.handleCardTypeResponse(statusBytes, cmdBytes, dataBytes);
			} else if (this.pendingOp == 49
					&& Arrays.equals(cmdBytes, TradeApdus.CMD_IC_DATA)) {
				this.handleGetIcTags(statusBytes, dataBytes);
			} else if (this.pendingOp == 50
					&& Arrays.equals(cmdBytes, TradeApdus.CMD_TRACK_DATA)) {
				this.handleGetTrackTags(statusBytes, dataBytes);
			} else if (Arrays.equals(cmdBytes, TradeApdus.CMD_CANCEL)) {
				LogUtil.warn(logTag, "Cancel Operation");
				this.handleCancelResponse(statusBytes);
			} else if (this.pendingOp == 48
					&& Arrays.equals(cmdBytes, TradeApdus.CMD_SERIAL)) {
				this.serialPending = false;
				this.handleSerialRead(statusBytes, dataBytes);
			} else {
				LogUtil.warn(logTag, "No Operation");
			}
		}
	}

	/**
	 * Clears pendingOp and swipeStage first, so every outcome ends the trade. The first three data
	 * bytes are skipped before TLV parsing. Success needs tag 0A present with content other than
	 * the empty 0A00; the tags then go to onTradeTags with 20482. Any other result, including an
	 * unparsable list, reports 20485.
	 */
	private void handleGetTrackTags(byte[] sw, byte[] data) {
		LogUtil.enter(logTag);
		LogUtil.info(logTag, "DATA : " + LogUtil.toHex(data));
		LogUtil.info(logTag, "SW   : " + LogUtil.toHex(sw));
		this.pendingOp = 0;
		this.swipeStage = 0;
		if (Arrays.equals(sw, TradeApdus.SW_FALLBACK)) {
			if (listener != null) {
				listener.onError(28168);
			}
			this.pendingOp = 0;
			this.swipeStage = 0;
			return;
		}
		if (Arrays.equals(sw, TradeApdus.SW_SUCCESS)) {
			String tlvStr = HexUtil.toHex(Arrays.copyOfRange(data, 3, data.length), data.length - 3);
			LogUtil.info(logTag, "DATA : " + tlvStr);
			HashMap tagMap = new HashMap();
			List tlvValues = TlvUtil.parseTlvList(tlvStr);

			if (tlvValues == null) {
				if (this.listener != null) {
					this.listener.onError(20485);
				}
				return;
			}

			for (int index = 0; index < tlvValues.size(); ++index) {
				String[] tlv = (String[]) tlvValues.get(index);
				tagMap.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
			}
			LogUtil.info(logTag, "==" + tagMap);
			if (tagMap.get("0A") != null
					&& (!((String) tagMap.get("0A")).equals("0A00") || ((String) tagMap.get("0A")).length() != 4)) {
				LogUtil.info(logTag, "============");
				if (listener != null) {
					listener.onTradeTags(tagMap, 20482);
				}
			} else if (listener != null) {
				listener.onError(20485);
			}

		} else {
			LogUtil.warn(logTag, "Trade Get IC Failed");
			if (listener != null) {
				listener.onError(20485);
			}
		}
	}

	/**
	 * Same handling for chip data, keyed on tag 57 and reported with 20481.
	 */
	private void handleGetIcTags(byte[] sw, byte[] data) {
		LogUtil.enter(logTag);
		LogUtil.info(logTag, "DATA : " + LogUtil.toHex(data));
		LogUtil.info(logTag, "SW   : " + LogUtil.toHex(sw));
		this.pendingOp = 0;
		this.swipeStage = 0;
		if (Arrays.equals(sw, TradeApdus.SW_FALLBACK)) {
			if (listener != null) {
				listener.onError(28168);
			}
			this.pendingOp = 0;
			this.swipeStage = 0;
			return;
		}
		if (Arrays.equals(sw, TradeApdus.SW_SUCCESS)) {
			String tlvStr = HexUtil.toHex(Arrays.copyOfRange(data, 3, data.length), data.length - 3);
			LogUtil.info(logTag, "DATA : " + tlvStr);
			HashMap tagMap = new HashMap();
			List tlvValues = TlvUtil.parseTlvList(tlvStr);

			if (tlvValues == null) {
				if (this.listener != null) {
					this.listener.onError(20485);
				}
				return;
			}

			for (int index = 0; index < tlvValues.size(); ++index) {
				String[] tlv = (String[]) tlvValues.get(index);
				tagMap.put(tlv[0], tlv[0] + tlv[1] + tlv[2]);
			}

			LogUtil.info(logTag, "==" + tagMap);
			if (tagMap.get("57") != null
					&& (!((String) tagMap.get("57")).equals("5700") || ((String) tagMap.get("57")).length() != 4)) {
				LogUtil.info(logTag, "============");
				if (listener != null) {
					listener.onTradeTags(tagMap, 20481);
				}
			} else if (listener != null) {
				listener.onError(20485);
			}

		} else {
			LogUtil.warn(logTag, "Trade Get IC Failed");
			if (listener != null) {
				listener.onError(20485);
			}
		}
	}

	/**
	 * Second step of the 0x42 trade: tag 06, minus its last byte, becomes the serial text for
	 * setKsn. tradeMode, set by handleCardTypeResponse, then picks the data request: 1 for track,
	 * 2 for chip. A missing tag or any other mode reports 20485 and resets state.
	 */
	private void handleSerialRead(byte[] sw, byte[] data) {

		LogUtil.enter(logTag);
		boolean result = true;
		String serialNo = null;
		Map tlvMap = TlvUtil.parseTlvMap(data);
		if (tlvMap.get("06") == null) {
			LogUtil.warn(logTag, "获取序列号失败");
			result = false;
		} else {
			byte[] serialField = HexUtil.toBytes((String) tlvMap.get("06"));
			LogUtil.info(logTag, "termBLen : " + serialField.length);
			try {
				serialNo = new String(Arrays.copyOf(serialField, serialField.length - 1),
						"utf-8");
			} catch (UnsupportedEncodingException ex) {
				result = false;
			}
		}

		if (!result) {
			if (this.listener != null) {
				this.listener.onError(20485);
			}

			this.pendingOp = 0;
			this.swipeStage = 0;
		} else {
			if (this.listener != null) {
				this.listener.setKsn(serialNo);
			}

			if (this.listener != null && this.tradeMode == 20481) {
				this.listener.onProgress(20483);
			}

			if (this.tradeMode == 1) {
				this.sendTradeCommandMc();
			} else if (this.tradeMode == 2) {
				this.sendTradeCommandIc();
			} else {
				if (this.listener != null) {
					this.listener.onError(20485);
				}

				this.pendingOp = 0;
				this.swipeStage = 0;
			}

			if (this.listener != null && this.tradeMode == 20481) {
				this.listener.onProgress(20484);
			}
		}
	}

	/**
	 * Builds the chip request as hex text: a fixed lead-in, then 9A with the first six characters
	 * of tradeTime, 9F21 with the last six, 9F02 with the 12-digit amount, then fixed tags. The
	 * length prefix writes bytes/100 and bytes%100 as two decimal pairs, so 123 bytes becomes
	 * 0123. Then 03 and an XOR checksum over the prefix and body are appended, and 4146 goes in
	 * front. pendingOp 49 routes the reply to handleGetIcTags.
	 */
	private void sendTradeCommandIc() {
		LogUtil.enter(logTag);
		this.tradeMode = 2;
		this.pendingOp = 49;
		String data = "2F1C0504016" + 6 + "9A03" + this.tradeTime.substring(0, 6);
		data = data + "9F2103";
		data = data + this.tradeTime.substring(6, 12);
		data = data + "9F0206";
		data = data + this.amount;
		data = data
				+ "9F03060000000000009C0100DF7C0101DF700100DF710106DF720101DF730100DF352F9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F099F1E";
		int dataLen = (int) (data.length() * 0.5D);
		int lenh = dataLen / 100;
		int lenl = dataLen % 100;
		String lengthDigits = String.format("%02d%02d", lenh, lenl);
		data = lengthDigits + data;
		data = data + String.format("03%02x", this.calcChecksum(HexUtil.toBytes(data)));
		data = "4146" + data;
		byte[] cmdWithSt = HexUtil.toBytes(data);
		byte[] cmd = Arrays.copyOf(cmdWithSt, cmdWithSt.length - 1);
		this.sendFrameDirect(cmd, (short) cmd.length, 40);
	}

	/**
	 * pendingOp 50 routes the reply to handleGetTrackTags.
	 */
	private void sendTradeCommandMc() {
		LogUtil.enter(logTag);
		this.tradeMode = 1;
		this.pendingOp = 50;
		this.sendFrameDirect(TradeApdus.READ_TRACK_DATA, (short) TradeApdus.READ_TRACK_DATA.length, 40);
	}

	/**
	 * Reports through onFailure in both cases: 12336 when the status equals SW_SUCCESS, 27013
	 * otherwise. pendingOp is cleared afterwards.
	 */
	private void handleLoadKeyResponse(byte[] sw) {
		LogUtil.enter(logTag);
		if (this.listener != null) {
			if (Arrays.equals(sw, TradeApdus.SW_SUCCESS)) {
				this.listener.onFailure(12336, this.pendingOp);
			} else {
				this.listener.onFailure(27013, this.pendingOp);
			}
		}

		this.pendingOp = 0;
	}

	/**
	 * Sent raw with pendingOp 54, so the reader takes the reply's frame type as the version
	 * instead of parsing it. No reply within the reader's limit, or an I/O error, reports the
	 * default 64 (0x40) with null data.
	 */
	public void queryCosVersion() {
		LogUtil.enter(logTag);
		byte cmd[] = new byte[10];
		cmd[0] = 0x41;
		cmd[1] = 0x46;
		cmd[2] = 0x0;
		cmd[3] = 0x4;
		cmd[4] = 0x2f;
		cmd[5] = -15;
		cmd[6] = 0x1;
		cmd[7] = 0x2;
		cmd[8] = 0x3;
		cmd[9] = -39;
		this.pendingOp = 54;
		this.sendFrameDirect(cmd, (short) cmd.length, 40);

	}

	/**
	 * pendingOp 51 makes handleFrame pass the reply to handleSerialResult, which returns the raw
	 * serial bytes through onRawTerminalInfo.
	 */
	private void sendGetSerialCommand() {
		LogUtil.enter(logTag);
		this.pendingOp = 51;
		this.sendFrameDirect(TradeApdus.GET_SERIAL, (short) TradeApdus.GET_SERIAL.length, 40);
	}

	/**
	 * Starts the 0x42 trade with pendingOp 48. The card-type reply, then GET_SERIAL, are both
	 * handled under that op until sendTradeCommandMc or sendTradeCommandIc changes it.
	 * serialPending is cleared so cancelling is allowed while waiting for a card.
	 */
	private void startTradeFlow(String amount, String tradeTime) {
		LogUtil.enter(logTag);
		this.serialPending = false;
		this.pendingOp = 48;
		this.tradeTime = tradeTime;
		this.amount = amount;
		byte[] cmdWithST = this.buildTradeCommand();
		this.sendFrameDirect(cmdWithST, (short) cmdWithST.length, 40);
	}

	/**
	 * With a 12-digit amount the body is 52 hex characters (26 bytes), so the length digits are
	 * 0026. The checksum covers the length digits and body, but not the 4146 lead-in. tradeTime
	 * must have at least six characters and amount must be set.
	 */
	private byte[] buildTradeCommand() {
		LogUtil.enter(logTag);
		String tradeDate = this.tradeTime.substring(0, 6);
		String data = "2FD1" + "21040101030201" + "1E" + "0306"
				+ this.amount;
		data = data + "0403";
		data = data + tradeDate;
		data = data + "050100";
		int len = data.length() / 2;
		int lenh = len / 100;
		int lenl = len % 100;
		String lengthDigits = String.format("%02d%02d",
				lenh, lenl);
		String prefix = lengthDigits + data;
		String suffix = String.format("03%02x",
				this.calcChecksum(
						HexUtil.toBytes(prefix)));
		String cmdStr = "4146" + prefix + suffix;
		LogUtil.info(logTag, "CMD : " + cmdStr);
		byte[] cmdWithSt = HexUtil.toBytes(cmdStr);

		return Arrays.copyOf(cmdWithSt, cmdWithSt.length - 1);
	}

	/**
	 * Allowed only while the trade waits for a card: pendingOp 48 and GET_SERIAL not yet sent. The
	 * frame is written raw with no new reader, and the reply reaches handleCancelResponse through
	 * the cancel test in handleFrame.
	 */
	private boolean sendPendingCancel() {
		boolean sent = true;
		LogUtil.enter(logTag);
		if (this.pendingOp == 48 && !this.serialPending) {
			this.writeRaw(TradeApdus.CANCEL_TRADE,
					(short) TradeApdus.CANCEL_TRADE.length);
			sent = true;
		} else {
			sent = false;
		}
		return sent;
	}


	/**
	 * The fixed length digits 0066 match the 66 body bytes: six fixed bytes, then three 20-byte
	 * keys. pendingOp 53 routes only a CMD_LOAD_KEY reply to handleLoadKeyResponse.
	 */
	private void sendLoadKeyCommand(String pinKey, String trackKey, String macKey) {
		LogUtil.enter(logTag);
		this.pendingOp = 53;
		String data = "00662F1E040E013C";
		data = data + pinKey;
		data = data + trackKey;
		data = data + macKey;
		byte[] dprefix = HexUtil.toBytes(data);
		byte[] prefix = Arrays.copyOf(dprefix, dprefix.length - 1);
		data = data + String.format("03%02x", this.calcChecksum(prefix));
		byte[] cmdWithSt = HexUtil.toBytes("4146" + data);
		byte[] cmd = Arrays.copyOf(cmdWithSt, cmdWithSt.length - 1);
		this.sendFrameDirect(cmd, (short) (cmdWithSt.length - 1), 40);
	}

	/**
	 * On success the trade ends and state resets. On failure pendingOp goes back to 48, so the
	 * trade keeps waiting and another cancel can be tried.
	 */
	private void handleCancelResponse(byte[] sw) {
		LogUtil.enter(logTag);
		LogUtil.info(logTag, "Cancel Trade");
		if (Arrays.equals(sw, TradeApdus.SW_SUCCESS)) {
			if (this.listener != null) {
				this.listener.onCancelled(true);
			}
			this.pendingOp = 0;
			swipeStage = 0;
		} else {
			LogUtil.warn(logTag, "Cancel Trade Failed");
			this.pendingOp = 48;
			if (this.listener != null) {
				this.listener.onCancelled(false);
			}
		}
	}

	/**
	 * A timeout (28163), a fallback (28168) or any other non-success status (28165) ends the
	 * trade. On success the first three data bytes pick chip {1,1,2} or magnetic {1,1,1}; anything
	 * else fails with 28165. GET_SERIAL is then sent with serialPending set, still under pendingOp
	 * 48, so its reply reaches handleSerialRead.
	 */
	private void handleCardTypeResponse(byte[] sw, byte[] cmd, byte[] data) {
		LogUtil.enter(logTag);
		if (Arrays.equals(sw, TradeApdus.SW_TIMEOUT)) {
			if (this.listener != null) {
				this.listener.onError(28163);
			}
			this.pendingOp = 0;
			swipeStage = 0;
		} else if (Arrays.equals(sw, TradeApdus.SW_FALLBACK)) {
			if (listener != null) {
				listener.onError(28168);
			}
			this.pendingOp = 0;
			swipeStage = 0;
		} else {
			LogUtil.info(logTag, "SW   : " + LogUtil.toHex(sw));
			LogUtil.info(logTag, "SW   : " + LogUtil.toHex(TradeApdus.SW_SUCCESS));
			if (!Arrays.equals(sw, TradeApdus.SW_SUCCESS)) {
				if (this.listener != null) {
					LogUtil.warn(logTag, "Card Type Failed1");
					this.listener.onError(28165);
				}

				this.pendingOp = 0;
				swipeStage = 0;
			} else {
				byte[] ICTYPE = new byte[]{1, 1, 2};
				byte[] MCTYPE = new byte[]{1, 1, 1};
				if (Arrays.equals(ICTYPE, Arrays.copyOf(data, 3))) {
					this.tradeMode = 2;
					if (this.listener != null) {
						this.listener.onProgress(20481);
					}
				} else {
					if (!Arrays.equals(MCTYPE, Arrays.copyOf(data, 3))) {
						if (this.listener != null) {
							LogUtil.warn(logTag, "Card Type Failed");
							this.listener.onError(28165);
						}

						this.pendingOp = 0;
						swipeStage = 0;
						return;
					}
					this.tradeMode = 1;
					if (this.listener != null) {
						this.listener.onProgress(20482);
					}
				}

				LogUtil.info(logTag, "Trade -- Get Serial");
				this.serialPending = true;
				this.sendFrameDirect(TradeApdus.GET_SERIAL,
						(short) TradeApdus.GET_SERIAL.length, 40);
			}
		}
	}

	/**
	 * When pendingOp is 51, tag 06 minus its last byte goes to onRawTerminalInfo and pendingOp
	 * then clears; the serial text drops one more byte for setKsn. A failed status or a missing
	 * tag reports 20485 through onFailure without clearing pendingOp.
	 */
	private void handleSerialResult(byte[] sw, byte[] data) {
		LogUtil.enter(logTag);
		LogUtil.info(logTag, "序列号 : " + LogUtil.toHex(data));
		Map<String, String> tlvMap = TlvUtil.parseTlvMap(data);
		String serial = null;
		if (!Arrays.equals(sw, TradeApdus.SW_SUCCESS)) {
			if (this.listener != null) {
				this.listener.onFailure(20485, this.pendingOp);
			}

		} else {
			boolean ok = false;
			byte[] serialBytes = null;
			if (tlvMap.get("06") == null) {
				LogUtil.warn(logTag, "获取序列号失败");
			} else {
				ok = true;
				byte[] rawBytes = HexUtil.toBytes(tlvMap.get("06"));
				serialBytes = Arrays.copyOf(rawBytes, rawBytes.length - 1);
				try {
					serial = new String(Arrays.copyOf(serialBytes, serialBytes.length - 1), "utf-8");
				} catch (UnsupportedEncodingException ex) {
					ok = false;
				}
			}

			if (ok) {
				if (this.pendingOp == 51) {
					LogUtil.info(logTag, "----OUT");
					if (this.listener != null) {
						LogUtil.info(logTag, "===== : " + LogUtil.toHex(serialBytes));
						this.listener.onRawTerminalInfo(serialBytes);
					}

					this.pendingOp = 0;
				} else {
					LogUtil.info(logTag, "----IN");
					if (this.listener != null) {
						this.listener.setKsn(serial);
					}
				}

			} else {
				if (this.listener != null) {
					this.listener.onFailure(20485, this.pendingOp);
				}

			}
		}
	}

	/**
	 * Raw counterpart of sendFrameAndListen: same thread replacement and order, but no header is
	 * added.
	 */
	private void sendFrameDirect(byte[] frame, short length, int timeout) {
		this.readerThread = new Thread(this.readerTask); // an older reader lets the reply go
		this.responseTimeout = timeout;
		this.writeRaw(frame, length);
		this.readerThread.start();
	}

	/**
	 * One instance serves every request. Each run waits for the reply to its own request, reads it
	 * once and dispatches it, quitting as soon as a newer thread holds readerThread.
	 */
	private class ReaderTask implements Runnable {
		private int timeoutSeconds;

		public ReaderTask(int timeout) {
			this.timeoutSeconds = timeout;
		}

		@Override
		public void run() {
			byte[] buf = new byte[512];
			// Every run waits 60 seconds, whatever timeout the request passed; the value is in
			// seconds and is multiplied to compare with milliseconds.
			this.timeoutSeconds = 60;
			InputStream in;

			try {
				in = BluetoothSwiper2.this.socket
						.getInputStream();
				long start = System.currentTimeMillis();
				long now = start;

				// Polls available() with no pause until bytes arrive, the limit passes, or a newer
				// reader takes over.
				while (in.available() == 0) {
					if (now - start > this.timeoutSeconds * 1000) {
						// A timeout reports only when an operation is pending: 54 gets the default
						// version 64, and others get 8192. Both state fields are reset either way.
						if (BluetoothSwiper2.this.listener != null && BluetoothSwiper2.this.pendingOp != 0) {
							if (BluetoothSwiper2.this.pendingOp == 54) {
								BluetoothSwiper2.this.listener.onCosVersion(64, null);
							} else {
								BluetoothSwiper2.this.listener.onStatus(8192,
										BluetoothSwiper2.this.pendingOp);
							}
						}
						BluetoothSwiper2.this.swipeStage = 0;
						BluetoothSwiper2.this.pendingOp = 0;
						return;
					}

					now = System.currentTimeMillis();
					if (BluetoothSwiper2.this.readerThread != Thread.currentThread()) {
						// a newer request reads the stream now, and the state is its own
						return;
					}
				}
			} catch (IOException ex) {
				// I/O failure while waiting. The version query falls back to 64 and clears; other
				// operations report 8193, except operation 5 outside its card-status step.
				if (BluetoothSwiper2.this.pendingOp == 54) {
					if (BluetoothSwiper2.this.listener != null) {
						BluetoothSwiper2.this.listener.onCosVersion(64, null);
					}
					BluetoothSwiper2.this.pendingOp = 0;
					return;
				}
				if (BluetoothSwiper2.this.listener != null && BluetoothSwiper2.this.pendingOp != 0
						&& (BluetoothSwiper2.this.pendingOp != 5 || BluetoothSwiper2.this.swipeStage == 1)) {
					BluetoothSwiper2.this.listener.onStatus(8193,
							BluetoothSwiper2.this.pendingOp);
				}
				return;
			}

			// Gives the rest of the reply 800 ms to arrive before the single read. The superseded
			// check is repeated because a new request may have started during the sleep.
			SystemClock.sleep(800);
			if (BluetoothSwiper2.this.readerThread != Thread.currentThread()) {
				return;
			}
			try {
				LogUtil.info(logTag, "current thread : " + Thread.currentThread().getId());

				// Whatever one read returns, up to 512 bytes, is taken as the whole reply.
				int len = in.read(buf);
				byte[] data = Arrays.copyOf(buf, len);
				LogUtil.info(logTag, ">>>>>>>    接收长度 : " + len);
				int frameType = this.detectFrameType(data);
				LogUtil.info(logTag, "RECV : " + LogUtil.toHex(data));
				// For the version query, the frame type itself is the result and no routing
				// happens.
				if (BluetoothSwiper2.this.pendingOp == 54) {
					LogUtil.info(logTag, "COS Version : "
							+ String.format("%02x", frameType));
					BluetoothSwiper2.this.cosVersion = frameType;
					BluetoothSwiper2.this.pendingOp = 0;
					if (BluetoothSwiper2.this.listener != null) {
						BluetoothSwiper2.this.listener.onCosVersion(frameType,
								data);
					}
				} else if (frameType == 66) {
					// The declared field value is framelength + 6, and the reply must hold at
					// least that many bytes and at least 9; a field of 0x0010 needs 16 bytes.
					int framelength = BluetoothSwiper2.this
							.getFrameLength(data);
					if (len < 9 || framelength + 6 > len) {
						LogUtil.warn(logTag, "非法数据:" + LogUtil.toHex(data));
						if (BluetoothSwiper2.this.listener != null) {
							BluetoothSwiper2.this.listener.onStatus(8193,
									BluetoothSwiper2.this.pendingOp);
						}

						return;
					}

					BluetoothSwiper2.this.handleFrame(data);
				} else if (frameType == 65) {
					this.dispatchFrame(data);
				} else {
					LogUtil.warn(logTag, "COS 版本异常");
					if (BluetoothSwiper2.this.listener != null) {
						BluetoothSwiper2.this.listener.onStatus(8193,
								BluetoothSwiper2.this.pendingOp);
					}
				}
			} catch (IOException ex) {
				// Read failures follow the same reporting rules as failures while waiting, but
				// pendingOp stays set except for the version query.
				if (BluetoothSwiper2.this.listener != null && BluetoothSwiper2.this.pendingOp != 0) {
					if (BluetoothSwiper2.this.pendingOp == 54) {
						BluetoothSwiper2.this.listener.onCosVersion(64, null);
						BluetoothSwiper2.this.pendingOp = 0;
					} else if (BluetoothSwiper2.this.pendingOp != 5 || BluetoothSwiper2.this.swipeStage == 1) {
						BluetoothSwiper2.this.listener.onStatus(8193,
								BluetoothSwiper2.this.pendingOp);
					}
				}

			}
		}

		/**
		 * The payload length sits in bytes 7 and 8, as written by writeFrame. It must be at least
		 * 2 (room for a status word) and fit after the 9-byte header; otherwise 8192 is reported.
		 * Frames without the header are dropped silently. Operations 1 and 2 report the status
		 * word, 3 and 4 hand the payload to onMacResult and onTerminalInfo, 5 and 7 go to
		 * handleResponse, and 6 takes a length-prefixed KSN.
		 */
		private void dispatchFrame(byte[] frame) {
			if (BluetoothSwiper2.this.isBluesynFrame(frame)) {
				short len = frame.length < 9 ? 0 : (short) BluetoothSwiper2.this
						.readTwoByteWord(frame[8], frame[7]);

				if (len < 2 || len > frame.length - 9) {
					if (BluetoothSwiper2.this.listener != null && BluetoothSwiper2.this.pendingOp != 0) {
						BluetoothSwiper2.this.listener.onStatus(8192,
								BluetoothSwiper2.this.pendingOp);
					}

					return;
				}

				byte[] data = new byte[len];
				System.arraycopy(frame, 9, data, 0, len);
				if (BluetoothSwiper2.this.listener != null) {
					if (BluetoothSwiper2.this.pendingOp == 1) {
						BluetoothSwiper2.this.reportStatusWord(data);
					} else if (BluetoothSwiper2.this.pendingOp == 2) {
						BluetoothSwiper2.this.reportStatusWord(data);
					} else if (BluetoothSwiper2.this.pendingOp == 3) {
						BluetoothSwiper2.this.listener.onMacResult(data);
					} else if (BluetoothSwiper2.this.pendingOp == 4) {
						BluetoothSwiper2.this.listener.onTerminalInfo(data);
					} else if (BluetoothSwiper2.this.pendingOp == 5) {
						BluetoothSwiper2.this.handleResponse(data);
					} else if (BluetoothSwiper2.this.pendingOp == 6) {
						// The first payload byte counts the KSN bytes; a negative count, or one
						// beyond the payload, reports 8192.
						byte payloadLength = data[0];
						if (payloadLength < 0 || payloadLength > data.length - 1) {
							BluetoothSwiper2.this.listener.onStatus(8192,
									BluetoothSwiper2.this.pendingOp);
							return;
						}
						byte[] payload = new byte[payloadLength];
						System.arraycopy(data, 1, payload, 0, payloadLength);
						BluetoothSwiper2.this.listener.onKsnReceived(payload);
					} else if (BluetoothSwiper2.this.pendingOp == 7) {
						BluetoothSwiper2.this.handleResponse(data);
					}
				}
			}
		}

		/**
		 * Returns 65 for a reply starting with FrameConstants.BLUESYN, 66 when the first two bytes
		 * equal TradeApdus.FRAME_HEADER, and 0x40 otherwise; replies under seven bytes are always
		 * 0x40. These values double as cosVersion, so 66 is the 0x42 that selects the raw framing.
		 */
		private int detectFrameType(byte[] data) {
			int code = 0x40;
			if (data.length >= 7) {
				byte[] prefix = Arrays.copyOf(data, 7);
				byte[] header = Arrays.copyOf(data, 2);
				if (Arrays.equals(FrameConstants.BLUESYN, prefix)) {
					code = 65;
				} else if (Arrays.equals(TradeApdus.FRAME_HEADER,
						header)) {
					code = 66;
				}
			}

			return code;
		}
	}
}
