/*
 * Hosts a navigation fragment and four tab fragments in one activity, and changes tabs by hiding
 * every tab and then showing or adding the chosen one. onCreate first reapplies the saved language
 * and font scale when the intent carries the change-configuration action. initData then adds the
 * navigation fragment, shows tab 0 and applies the stored push setting, and an update check
 * follows. The navigation fragment reports taps through onChoose, and the cached fragment fields
 * are refilled by tag lookup after the activity is recreated.
 */
package com.evderio.app.andriod;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.fragment.ui.AccountFragment;
import com.evderio.app.andriod.fragment.ui.DiscoverFragment;
import com.evderio.app.andriod.fragment.ui.HomeFragment;
import com.evderio.app.andriod.fragment.ui.MeFragment;
import com.evderio.app.andriod.fragment.ui.NavigationFragment;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.utils.UpdateManager;
import com.evderio.app.andriod.vo.Configration;

import java.util.Locale;

public class MainPageActivity extends BaseFragmentActivity implements NavigationFragment.OnChooseListener {
    
    public static final String TAG = MainPageActivity.class.getSimpleName();
    /**
     * Value of the "action" intent extra that makes onCreate reapply the saved locale and font
     * scale before the fragments are added.
     */
    public static final int ACTION_CHANGE_CONFIGURATION = 1;

    /**
     * Cached tab fragments; each stays null until its tab is first shown or until switchFragment
     * finds a restored instance by tag.
     */
    private HomeFragment mHomeFragment;
    private AccountFragment mAccountFragment;
    private DiscoverFragment mDiscoverFragment;
    private MeFragment meFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);

        // The configuration is applied before initData adds the fragments, so their views load
        // resources with the new locale and font scale.
        if (getIntent() != null && getIntent().getIntExtra("action", 0) == ACTION_CHANGE_CONFIGURATION) {
            updateConfig();
        }
        
        initData();
        
        new UpdateManager(this).checkUpdate();
    }
    
    /**
     * Returns without changes when loading the saved config throws or yields null; otherwise it
     * rewrites the locale and font scale of the live resources configuration.
     */
    private void updateConfig() {
        Configration config = null;
        try {
            config = SharePreferenceUtils.loadDefaultConfig(this);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (config == null) {
            return;
        }
        Configuration c = getResources().getConfiguration();
        int language = config.getLanguage();
        // The stored language value is used directly as an index, so it must be a valid position
        // in Global.LOCALES; for example, 1 selects LOCALES[1].
        Locale locale = Global.LOCALES[language];
        c.locale = locale;
        
        float fontScale = config.getFontScale();
        c.fontScale = fontScale;
        
        // The Configuration object was changed in place and is pushed back here; null metrics
        // leaves the display metrics as they are.
        getResources().updateConfiguration(c, null);   
    }

    private void initData() {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Looking the navigation fragment up by tag first keeps a second copy from being added
            // when the FragmentManager restored one after recreation.
            NavigationFragment nf = (NavigationFragment) fm.findFragmentByTag(NavigationFragment.TAG);
            if (nf == null) {
                nf = new NavigationFragment();
                ft.add(R.id.main_navigation_container, nf, NavigationFragment.TAG);
            } else if (nf.isHidden()) {
                ft.show(nf);
            }   
            
            ft.commit();
            // 初始化Tab
            switchFragment(0);
            
            // 获取当前的配置
            try {
                // PUSH_ENABLE resumes push and PUSH_DISABLE stops it; any other value, a null
                // config or a load error (caught below) leaves push as it is.
                Configration config = SharePreferenceUtils.loadDefaultConfig(this);
                if(config.getPush() == Configration.PUSH_ENABLE){
                    //开启推送
                    PushManager.resumeWork(getApplicationContext());
                }else if(config.getPush() == Configration.PUSH_DISABLE){
                    //关闭推送
                    PushManager.stopWork(getApplicationContext());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            
    }

    /**
     * 界面切换
     * 
     * @param pos
     */
    protected void switchFragment(int pos) {
        // The chosen tab is shown in the same transaction that hides the others, so only one tab
        // is visible after commit; a pos outside 0–3 leaves all tabs hidden.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A null field may still have a restored fragment in the manager, so it is looked up by
        // tag before being treated as absent; for example, after recreation with pos 1, Home is
        // found and hidden while Account is created and added.
        if (mHomeFragment != null)
            ft.hide(mHomeFragment);
        else if ((mHomeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG)) != null)
            ft.hide(mHomeFragment);

        if (mAccountFragment != null)
            ft.hide(mAccountFragment);
        else if ((mAccountFragment = (AccountFragment) fm.findFragmentByTag(AccountFragment.TAG)) != null)
            ft.hide(mAccountFragment);
        if (mDiscoverFragment != null)
            ft.hide(mDiscoverFragment);
        else if ((mDiscoverFragment = (DiscoverFragment) fm.findFragmentByTag(DiscoverFragment.TAG)) != null)
            ft.hide(mDiscoverFragment);
        if (meFragment != null)
            ft.hide(meFragment);
        else if ((meFragment = (MeFragment) fm.findFragmentByTag(MeFragment.TAG)) != null)
            ft.hide(meFragment);

        switch (pos) {
        case 0:
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                ft.add(R.id.main_container, mHomeFragment, HomeFragment.TAG);
            } else ft.show(mHomeFragment);
            break;
        case 1:
            if (mAccountFragment == null) {
                mAccountFragment = new AccountFragment();
                ft.add(R.id.main_container, mAccountFragment, AccountFragment.TAG);
            } else ft.show(mAccountFragment);
            break;
        case 2:
            if (mDiscoverFragment == null) {
                mDiscoverFragment = new DiscoverFragment();
                ft.add(R.id.main_container, mDiscoverFragment, DiscoverFragment.TAG);
            } else ft.show(mDiscoverFragment);
            break;
        case 3:
            if (meFragment == null) {
                meFragment = new MeFragment();
                ft.add(R.id.main_container, meFragment, MeFragment.TAG);
            } else ft.show(meFragment);
            break;
        }

        ft.commit();

    }

    @Override
    public void onChoose(Bundle bundle) {
        // A missing "tabIndex" key gives 0 from Bundle.getInt, which selects the home tab.
        int index = bundle.getInt("tabIndex");
        switchFragment(index);
    }

}
