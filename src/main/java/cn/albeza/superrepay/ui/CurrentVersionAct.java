/*
 * Displays the installed version name of the app. getLayoutId names the layout, and initData reads
 * the package's versionName and formats it into the current_version_2 string for the version text
 * view. The screen registers no listeners.
 */
package cn.albeza.superrepay.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.view.TitleBar;

public class CurrentVersionAct extends BaseActivity {


    @BindView(R.id.titleBar)
    TitleBar titleBar;
    @BindView(R.id.tv_version_info)
    TextView tvVersionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_current_version;
    }

    @Override
    public void initData() {
        try {
            // Looks up the app's own package. If that lookup throws NameNotFoundException, the
            // exception is only printed and the text view keeps the text from its layout.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            tvVersionInfo.setText(String.format(getString(R.string.current_version_2), info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {

    }
}
