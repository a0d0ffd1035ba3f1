/*
 * Connects TiXianAct's annotated fields to views under the given root and routes clicks on the
 * withdrawal button to onViewClicked. unbind undoes all of it. The constructor needs the layout to
 * be in place already, and unbind may run only once.
 */
package cn.albeza.superrepay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.view.TitleBar;

public class TiXianAct_ViewBinding<T extends TiXianAct> implements Unbinder {
  protected T target;

  private View btnTixianView;

  @UiThread
  public TiXianAct_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.tvTixianBalance = Utils.findRequiredViewAsType(source, R.id.tv_tixian_balance, "field 'tvTixianBalance'", TextView.class);
    target.tvTixianFrozen = Utils.findRequiredViewAsType(source, R.id.tv_tixian_frozen, "field 'tvTixianFrozen'", TextView.class);
    // The button view is kept in a field so unbind can remove its click listener. The debouncing
    // listener drops rapid repeated taps.
    btnTixianView = Utils.findRequiredView(source, R.id.btn_tixian, "field 'btnTixian' and method 'onViewClicked'");
    target.btnTixian = Utils.castView(btnTixianView, R.id.btn_tixian, "field 'btnTixian'", Button.class);
    btnTixianView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etTixianAmount = Utils.findRequiredViewAsType(source, R.id.et_tixian_amount, "field 'etTixianAmount'", EditText.class);
    target.tvHint2 = Utils.findRequiredViewAsType(source, R.id.tv_hint_2, "field 'tvHint2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tvTixianBalance = null;
    target.tvTixianFrozen = null;
    target.btnTixian = null;
    target.etTixianAmount = null;
    target.tvHint2 = null;

    // Removing the listener drops the anonymous class that refers to the activity.
    btnTixianView.setOnClickListener(null);
    btnTixianView = null;

    this.target = null;
  }
}
