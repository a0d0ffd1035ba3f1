/*
 * Hosts the card and me fragments in one container and switches between them from the rg_home
 * radio group. initView either creates both fragments and tags them, or picks up the ones the
 * fragment manager already holds. initListener then shows one fragment and hides the other on each
 * check change, so both fields must be set before the first change.
 */
package cn.albeza.superrepay.ui;

import android.support.v4.app.FragmentManager;
import android.widget.RadioGroup;

import butterknife.BindView;

import cn.albeza.superrepay.fragment.FragmentMe;
import cn.albeza.superrepay.fragment.FragmentMyCard;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.ui.BaseActivity;

/**
 * 首页：卡包（信用卡、储蓄卡）和我的两个页签
 */
public class HomeSecondActivity extends BaseActivity {
    @BindView(R.id.rg_home)
    RadioGroup rgHome;

    private FragmentMyCard cardFragment;
    private FragmentMe meFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_second;
    }

    @Override
    public void initView() {
        FragmentManager fm = getSupportFragmentManager();
        // Lookup by tag finds fragments the manager restored after the activity was recreated, so
        // no duplicates are added.
        cardFragment = (FragmentMyCard) fm.findFragmentByTag("card");
        meFragment = (FragmentMe) fm.findFragmentByTag("me");
        if (cardFragment == null) {
            cardFragment = new FragmentMyCard();
            meFragment = new FragmentMe();
            fm.beginTransaction()
                    .add(R.id.fl_home_container, cardFragment, "card")
                    .add(R.id.fl_home_container, meFragment, "me")
                    .hide(meFragment)
                    .commit();
        }
    }

    @Override
    public void initListener() {
        rgHome.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean card = checkedId == R.id.rb_card;
                getSupportFragmentManager().beginTransaction()
                        .show(card ? cardFragment : meFragment)
                        .hide(card ? meFragment : cardFragment)
                        .commit();
                // Only the card fragment is told whether it is visible; the me fragment gets no
                // hint.
                cardFragment.setUserVisibleHint(card);
            }
        });
    }
}
