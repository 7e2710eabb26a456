/*
 * Serves as the entry screen and picks one of three exits from the starting intent. An "action"
 * extra of 1 broadcasts the app's exit action and closes. A URI is turned into an in-package
 * intent whose action is named by the URI, with its userid passed on. Otherwise, after a
 * 1.5-second delay, it routes to the welcome, login or main page based on the saved startup count
 * and the stored user's status. The quit receiver is registered first on every path, and onDestroy
 * undoes it.
 */
package com.evderio.app.andriod;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.evderio.app.andriod.db.SqliteDBHelper;
import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.receiver.QuitBroadcastReceiver;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.Configration;
import com.evderio.app.andriod.vo.User;

public class StartupPageActivity extends Activity{
	private static final String TAG = StartupPageActivity.class.getName();
	
	private UserDao mUserDao;
	
	public String getCustomTag(){
		return TAG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_startup);
		mQuitReceiver = new QuitBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter("com.evderio.app.action.exit");
		// Registered before any early return, so onDestroy can always unregister it.
		registerReceiver(mQuitReceiver, filter);
		mUserDao = new UserDao(this,0);	
		
		Intent intent = getIntent();
		if(intent != null){
			int action = intent.getIntExtra("action", 0);
			// This constant equals ACTION_RESTART_APPLICATION, and both are 1, so an action extra
			// of 1 takes this shutdown branch.
			if(action == StartupPageActivity.ACTION_SHUTDOWN_APPLICATION){
				Intent i = new Intent("com.evderio.app.action.exit");
				sendBroadcast(i);
				finish();
				return;
			}
			
			Uri uri = intent.getData();
			if(uri != null) {
				String model = uri.getPath();
				// evderio://app/comment?userid= names the action in its path, evderio://comment?userid= in its host
				model = model == null || model.length() <= 1 ? uri.getHost() : model.substring(1);
				String userid = uri.getQueryParameter("userid");
				Intent target = new Intent(Intent.ACTION_VIEW);  
				// The action name from the URI must match an activity in this package, since
				// setPackage limits resolution to it; userid is null when the query lacks it.
				target.setAction(model);  
				target.setPackage(getPackageName());
				target.putExtra("userid", userid);  
				startActivity(target); 
				finish();
				return;
			}
		}
		
		//延时1.5秒
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				toTarget();
			}
		}, 1500);
	}	
	
	/**
	 * A startup count above zero, for example 3, is saved as 4, and the user then goes to the main
	 * page if the stored status is 1, or to login after all tables are wiped. A count of zero or
	 * less goes to the welcome page, and the count is not saved here.
	 */
	private void toTarget(){
		User user = null;
		Configration configration = null;
		try{
			//如果本地保存有数据，表示已经登录过了，直接跳转到主页面
			user = mUserDao.get();
			configration = SharePreferenceUtils.loadDefaultConfig(this); 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Intent target = new Intent();
		target.putExtra("from", StartupPageActivity.class.getName());
		long startuptimes = configration.getStartupTimes();
		if(startuptimes > 0){
			configration.setStartupTimes(startuptimes + 1);
			try{
				//更新启动内容
				SharePreferenceUtils.saveDefaultConfig(this, configration);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(user == null || user.getStatus() != 1){
				//如果用户信息丢失或者处于未登录状态，则清除数据库，直接跳转到登陆页面
				SqliteDBHelper dbHelper = new SqliteDBHelper(this);
				
				// deleteTables works on a writable handle, and the helper is closed right after so
				// it keeps no connection open.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				dbHelper.deleteTables(db);
				dbHelper.close();
				target.setClassName(this, LoginPageActivity.class.getName());	
			}else{
				target.setClassName(this, MainPageActivity.class.getName());	
			}
		}else{
			target.setClassName(this, WelcomePageActivity.class.getName());	
		}
		
		startActivity(target);
		finish();
	}
	private QuitBroadcastReceiver mQuitReceiver;
	private final Handler mHandler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a page left within the delay routes nowhere
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mQuitReceiver);
		// Pairs with the DAO created in onCreate.
		mUserDao.destroy();
	}
	
	public static final int ACTION_RESTART_APPLICATION = 1;
	/**
	 * Shares its value with ACTION_RESTART_APPLICATION.
	 */
	public static final int ACTION_SHUTDOWN_APPLICATION = ACTION_RESTART_APPLICATION;
}
