/*
 * Base activity that keeps a reference to itself as a Context, so subclasses can pass
 * activityContext wherever a Context is needed.
 */
package cn.albeza.yfbnfc.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NfcBaseAct extends AppCompatActivity {

	Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
	}

}
