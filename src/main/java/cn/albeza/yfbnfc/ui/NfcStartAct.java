/*
 * Entry screen for NFC payment. If the device supports NFC, it waits one second, opens
 * NfcSwiperAct with the incoming "amount" extra and closes itself. Otherwise it shows a toast and
 * closes at once.
 */
package cn.albeza.yfbnfc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.albeza.yfbnfc.util.AmountFormatter;

import com.albeza.v2_pay_library.R;

public class NfcStartAct extends NfcBaseAct {
	
	TextView welcomeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_nfc_start);
		welcomeText = findViewById(R.id.txtwelcome);
		if (AmountFormatter.isNfcSupported(activityContext)) {
			welcomeText.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(NfcStartAct.this,NfcSwiperAct.class);
					// Read inside the runnable from the launching intent, and null if that extra
					// was absent.
					String amount = getIntent().getStringExtra("amount");
					intent.putExtra("amount", amount);
					// request code for the swipe screen
					startActivityForResult(intent, 1638);
					// Because this screen finishes right after the launch, the swipe screen's
					// result is never delivered back to it.
					finish();
				}
			}, 1000);
		} else {
			Toast.makeText(activityContext, getString(R.string.lib_nfc_no), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
