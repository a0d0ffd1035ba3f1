/*
 * Reads a contactless bank card over NFC and sends it to the server for swipe authorization.
 * initView checks NFC support, takes the amount from the shared pay data, builds a single-top
 * PendingIntent and replays the launch intent through onNewIntent. onResume and onPause turn
 * foreground dispatch on and off, so tag intents come back to this instance. A tech-discovered
 * intent hands the tag to NfcReader, which reports through onResult. On a successful read,
 * onResult fills bankInfo and cardParams and calls authorizeSwipe, whose response handler fills
 * the inherited bundle and opens PayStep2Activity (after a confirmation dialog) or
 * PayStep3Activity.
 */
package cn.albeza.yfbnfc.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.albeza.yfbnfc.bean.BankInfo;
import cn.albeza.yfbnfc.util.AmountFormatter;
import cn.albeza.yfbnfc.util.AppLog;
import cn.albeza.yfbnfc.util.ToastUtil;
import cn.albeza.yfbnfc.emv.NfcReader;
import cn.albeza.yfbnfc.emv.ResultCallback;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.app.BaseActivity;
import com.albeza.v2_pay_library.app.PayStep2Activity;
import com.albeza.v2_pay_library.app.PayStep3Activity;
import com.albeza.v2_pay_library.codec.TrackCodec;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.LogUtils;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.albeza.v2_pay_library.utils.PaySdkConstants;
import com.albeza.v2_pay_library.view.CustomDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NfcSwiperAct extends BaseActivity implements ResultCallback {
	private final String logTag = "NfcSwiperAct";
	private ImageView readImage;
	AnimationDrawable readAnimation;
    private NfcAdapter nfcAdapter;
    private Vibrator vibrator;
    private PendingIntent pendingIntent;
    /**
     * Each inner array is one tech combination; a tag matches if it has every tech of any one
     * entry, so a tag offering any single one of these four techs is dispatched here.
     */
    public static String[][] techLists;
    public static IntentFilter[] intentFilters;
    static {
        try {
            techLists = new String[][]{
                    new String[]{IsoDep.class.getName()},   // IsoDep => ISO14443-4 (Type A/Type B)
                    new String[]{NfcA.class.getName()},     // NfcA => ISO14443-3A
                    new String[]{NfcF.class.getName()},     // NfcF => ISO18092 (FeliCa)
                    new String[]{NfcV.class.getName()},     // ISO 15693
            };

            // Only ACTION_TECH_DISCOVERED is acted on in onNewIntent; an NDEF-discovered intent
            // reaches the activity but is only logged.
            intentFilters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            };
        } catch (Exception ex) {

        }
    }

    /**
     * Stays "0" only until initView replaces it with the pay data amount, which happens before the
     * first onNewIntent call.
     */
    private String amount = "0"; 
    BankInfo bankInfo;
    Map<String, String> cardParams;
    
    @Override
	protected int getLayoutId() {
		return R.layout.lib_activity_nfc_swipe;
	}

	@Override
	protected void initView() {
		if (AmountFormatter.isNfcSupported(mContext)) {
			amount = PaySdkConstants.payDataInstance.getAmount();
			readImage = findViewById(R.id.iv_nfc_read);
			readAnimation = (AnimationDrawable) readImage.getDrawable();
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// SINGLE_TOP makes a dispatched tag reach this running instance through onNewIntent
			// instead of starting a new one.
			Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			// Replays the launch intent, so a screen started by a tag-discovered intent reads the
			// card at once; an ordinary launch is just logged.
			onNewIntent(getIntent());
	    } else {
	        Toast.makeText(mContext, getString(R.string.lib_nfc_no), Toast.LENGTH_SHORT).show();
	        finish();
	    }
	}

	@Override
	protected void eventOnClick() {
		
	}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        AppLog.log(logTag, "Discovered tag with intent: " + action);
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
        	vibrator = (Vibrator) getSystemService(mContext.VIBRATOR_SERVICE);
        	// Waits 100 ms, then vibrates for 400 ms; repeat index -1 plays the pattern once.
        	long[] pattern = { 100, 400 };
        	vibrator.vibrate(pattern, -1);
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The reader reports back through onResult on this activity, using the amount taken
            // from the pay data in initView.
            NfcReader.getInstance().readCard(this, tag, amount);
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// null when initView finished the screen for lack of NFC
    	if (readAnimation != null)
    		readAnimation.start();  
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Null when initView took the no-NFC branch, so there is nothing to disable.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // While in the foreground, this activity gets priority for matching tags; the platform
            // requires the disable in onPause before the activity leaves the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if (readAnimation != null)
    		readAnimation.stop();
    }
    
    /**
     * Expects bankInfo to have been set by onResult. With an empty raw track 2 it stops with a
     * toast; otherwise it adds the amount, card number, IC flag and merchant number to the common
     * parameters and posts them asynchronously.
     */
    private void authorizeSwipe(){
    	showProgressDialog();
    	Map<String, String> params = ApiUtil.getParams();
		if (TextUtils.isEmpty(bankInfo.getTrack2())) {
			dismissProgressDialog();
			showToast("刷卡数据异常");
		} else {
			String cardNo = bankInfo.getBankNo();
			params.put("amount", bankInfo.getAmt());
			params.put("cardNo", cardNo);
			params.put("isIccard", "true");
			params.put("merchantNo", PaySdkConstants.payDataInstance.getMerchantNo());
			// Both callbacks dismiss the progress dialog before doing anything else, so it never
			// stays on screen after a reply or a network error.
			OkHttpClientManager.postAsyn(ApiUtil.swipe_auth_url, params, new OkHttpClientManager.ResultCallback(){

				@Override
				public void onResponse(Object response) {
					handleAuthResponse((String) response);
				}

				@Override
				public void onError(Request request, Exception e) {
					dismissProgressDialog();
					showToast(getString(R.string.network_err));
					
				}

				public void handleAuthResponse(String response) {
					dismissProgressDialog();
					LogUtils.d("swipeAuthApi : response = " + response);
					try{
						
						Gson gson = new Gson();
						// The header's succeed flag is checked first; on failure the server's
						// error message is shown and no screen is opened.
						JsonHeader jsHeader = gson.fromJson(response,
								JsonHeader.class);
						if (!jsHeader.getHeader().getSucceed()) {
							showToast(jsHeader.getHeader().getErrMsg());
							return;
						}
						// The same text is parsed again as raw JSON to read body.cardBin and
						// body.mustValidate; a missing key throws and falls into the catch below.
						JSONObject jo = new JSONObject(response);
						JSONObject body = jo.getJSONObject("body");

						JSONObject card = (JSONObject) body.get("cardBin");

						// The next payment step receives the card type, the current amount and the
						// card parameters built in onResult.
						bundle.putString("cardType", card.getString("cardType"));
						bundle.putString("amount", PaySdkConstants.payDataInstance.getAmount());
						bundle.putSerializable("cardinfo", (Serializable) cardParams);
						
						boolean needValidCard = body
								.getBoolean("mustValidate");
						
						// Cancelling only closes the dialog, which leaves this screen open with
						// the card already read.
						if (needValidCard) { // 需要认证
							bundle.putString("cardNo",
									card.getString("cardNo"));
							bundle.putString("bankName",
									card.getString("bankName"));
							final CustomDialog dialog = new CustomDialog(mContext);
							
							dialog.setTitleText("认证提示");
							dialog.setMessage("为了您用卡安全，此次交易需要进行安全认证。");
							dialog.setOkButton("进行认证", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Request code 0; this screen then finishes, so no result
									// comes back to it.
									goActivityForResult(PayStep2Activity.class,bundle,0);
									finish();
								}
							});

							dialog.setCancelButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
							
						} else {
							//支付流程第3步：刷卡支付
							goActivity(PayStep3Activity.class,bundle);
							finish();
						}
						
					}catch(Exception ex){
						showToast("请求数据异常");
						ex.printStackTrace();
					}
					
				}
				
			}, ApiUtil.swipe_auth_url);
		}
	}

	@Override
	public void onResult(int what, Object msg) {
		AppLog.log(logTag,"callBack what="+ what);
		// 1638: card read, 1639: read failed
		if (what == 1638) {
			// For code 1638, msg must be a BankInfo. cardParams is rebuilt on each read, so a
			// second tap replaces the earlier card's data.
			bankInfo = (BankInfo) msg;
			cardParams = new HashMap<String, String>();
			cardParams.put("cardNo", bankInfo.getBankNo());
			cardParams.put("divNo", "");
			// 翻译二磁信息
			String track2 = "";
			// If encoding throws, track2 stays empty and is sent as such; authorizeSwipe checks
			// the raw track 2 in bankInfo, not this encoded value.
			try {
				track2 = TrackCodec.encode(bankInfo.getTrack2());
			} catch (Exception e) {
				e.printStackTrace();
			}
			cardParams.put("trackMsgTwo", track2);
			cardParams.put("transTime",bankInfo.getTradeTime());
			cardParams.put("seq", bankInfo.getSeq());
			cardParams.put("icMsg", bankInfo.getIcMsg());
			cardParams.put("isICcard", "Yes");
			cardParams.put("readCardType", "quickPass");
			cardParams.put("diviDevice", "NFC");
			authorizeSwipe();
		} else if (what == 1639) {
			// A non-null msg is appended in parentheses after the error text as extra detail.
			if (msg != null) {
				ToastUtil.show(mContext, getString(R.string.lib_nfc_error) + "(" + msg + ")");
			} else {
				ToastUtil.show(mContext, getString(R.string.lib_nfc_error));
			}
		}
	}
	
}
