/*
 * Drives a search screen whose mode comes from an int extra on the starting intent. Mode 0, the
 * default, only shows a chooser, and tapping one of its two options starts this same activity
 * again with a new hint and mode. Mode 1 adds a text watcher so that each edit queries two account
 * DAOs and rebuilds two result blocks of at most three rows each, with the keyword shown in red.
 * Tapping a row opens that account's detail page, using extras read back from the row's text
 * views. Mode 2 calls searchAgent, which does nothing.
 */
package com.evderio.app.andriod;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.app.andriod.adapter.SimpleAccountAdapter;
import com.evderio.app.andriod.adapter.SimpleListAdapter;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.db.dao.UserYjAccountDao;
import com.evderio.app.andriod.page.account.ExtraAccountDetailPageActivity;
import com.evderio.app.andriod.page.account.YJAccountDetailPageActivity;
import com.evderio.app.andriod.utils.Common;

import java.util.List;
import java.util.Map;

public class SearchPageActivity extends BaseActivity implements View.OnClickListener{
	public static final  String TAG =SearchPageActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys read in onCreate and written by onClick when this activity starts itself
	 * again.
	 */
	public static final String FLAG_HINT = "hint";
	public static final String FLAG_SEARCH_TYPE = "type";
	
	/**
	 * Values of the FLAG_SEARCH_TYPE extra; a missing extra counts as FLAG_SEARCH_TYPE_ALL.
	 */
	public static final int FLAG_SEARCH_TYPE_ALL = 0;
	public static final int FLAG_SEARCH_TYPE_ACCOUNT = 1;
	public static final int FLAG_SEARCH_TYPE_AGENT = 2;
	
	private EditText mSearchName;
	private LinearLayout mYJAccountLayout;
	private LinearLayout mExtraAccountLayout;
	private LinearLayout mYJAccountResult;
	private LinearLayout mExtraAccountResult;
	private TextView mYJMore;
	private TextView mExtraMore;
	/**
	 * Divider before the extra-account block; only loadDataForYJAccount shows or hides it.
	 */
	private View mSplitline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_search);
		
		mSearchName = (EditText)findViewById(R.id.actionbar_search_name);
		Intent intent = getIntent();
		if(intent != null) {
			String hint = intent.getStringExtra(FLAG_HINT);
			// A missing or whitespace-only hint falls back to the generic search text.
			if(hint == null || hint.trim().length() <= 0){
				hint = getString(R.string.text_search);
			}
			mSearchName.setHint(hint);
			
			int type = intent.getIntExtra(FLAG_SEARCH_TYPE, FLAG_SEARCH_TYPE_ALL);
			if(type == FLAG_SEARCH_TYPE_ALL){
				this.findViewById(R.id.search_page_type).setVisibility(View.VISIBLE);
			}else if(type == FLAG_SEARCH_TYPE_ACCOUNT){
				// This registers the watcher before the result views and DAOs below are assigned;
				// that is fine only because the watcher fires on later edits, not now.
				searchAccount();
			}else if(type == FLAG_SEARCH_TYPE_AGENT){
				searchAgent();
			}
		}
		
		this.findViewById(R.id.actionbar_bg).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.getActionbarHeight(this)));
		this.findViewById(R.id.actionbar_return).setOnClickListener(this);
		
		this.findViewById(R.id.search_page_type_account).setOnClickListener(this);
		this.findViewById(R.id.search_page_type_agent).setOnClickListener(this);
		
		mYJAccountLayout = (LinearLayout)findViewById(R.id.search_page_yj_account);
		mExtraAccountLayout = (LinearLayout)findViewById(R.id.search_page_extra_account);
		mYJAccountResult = (LinearLayout)findViewById(R.id.search_yj_account_result);
		mExtraAccountResult = (LinearLayout)findViewById(R.id.search_extra_account_result);
		mYJMore = (TextView)findViewById(R.id.search_more_yj_account_btn);
		mExtraMore = (TextView)findViewById(R.id.search_more_extra_account_btn);
		mSplitline = findViewById(R.id.search_page_extra_split_line);
		// With an empty field the soft keyboard opens so the user can type at once; otherwise it
		// is hidden.
		if(mSearchName.getText().toString().length() <= 0){
			Common.showSoftInput(this, mSearchName);
		}else{
			Common.hideSoftInput(this, mSearchName);
		}
		
		// The DAOs are needed only once the watcher fires, so creating them last still comes
		// before any query.
		mYJAccountDao = new UserYjAccountDao(this, 1);
		mExtraAccountDao = new UserExtraAccountDao(this, 1);
	}
	
	private UserYjAccountDao mYJAccountDao;
	/**
	 * Blank input becomes null before the fetch, and a null keyword also makes setSpan skip
	 * highlighting. If more than three rows come back, for example five, the more button shows and
	 * only rows 0 to 2 are drawn. An empty or null result hides the whole block and the divider.
	 */
	private void loadDataForYJAccount(String keyword){
		if(keyword.trim().length() <= 0){
			keyword = null;
		}
		List<Map<String, Object>> datas = mYJAccountDao.fetch(keyword, 1, 5);
		if(datas!=null && datas.size()>0){
			mYJAccountLayout.setVisibility(View.VISIBLE);
			// Clears the rows from the previous keystroke so that results never pile up.
			mYJAccountResult.removeAllViews();
			if(datas.size() > 3) {
				mYJMore.setVisibility(View.VISIBLE);
			}else{
				mYJMore.setVisibility(View.GONE);
			}
			// The adapter is used here only to inflate and bind row views by hand, not attached to
			// a list.
			SimpleAccountAdapter mAdapter = new SimpleAccountAdapter(null,datas, SimpleAccountAdapter.TYPE_ACCOUNT_YJ);
			
			// The loop always runs three times; for shorter lists get throws, the catch leaves
			// dataMap null and the slot is skipped. With two rows, i=2 adds nothing.
			for(int i=0; i<3; i++){
				Map<String,Object> dataMap = null;
				try{
					dataMap = datas.get(i);
				}catch(Exception e){}
				if(dataMap != null){
					View view = mAdapter.onCreateViewHolder(mAdapter.getItemViewType(i), null, mYJAccountResult);
					// The row view's tag must hold the adapter's holder so that row i can be bound
					// into it.
					mAdapter.onBindViewHolder(i,(SimpleListAdapter.ViewHolder)view.getTag());
					
					//将名字中的keyword凸显出来
					TextView tv = (TextView) view.findViewById(R.id.account_name);
					// Runs after binding, because the name text must already be set before it can
					// be coloured.
					setSpan(tv,keyword);
					
					mYJAccountResult.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickYJItem(v);
						}
					});
					// A one-dp divider follows every row, including the last.
					View line = new View(this);
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Common.dpTopx(this, 1)));
				    line.setBackgroundResource(R.color.color_lightgray_background);
					mYJAccountResult.addView(line);
				}
			} 
			mSplitline.setVisibility(View.VISIBLE);
		}else{
			mYJAccountLayout.setVisibility(View.GONE);
			mSplitline.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the detail intent from the tapped row's own text views. A state or id that does not
	 * parse as a number is left out instead of failing the tap, so the detail page may get only
	 * the name. The name goes under "uname" here but under "name" for extra accounts.
	 */
	private void clickYJItem(View view){
		TextView account_id = (TextView) view.findViewById(R.id.account_id);
		TextView account_name = (TextView) view.findViewById(R.id.account_name);
		TextView account_state = (TextView) view.findViewById(R.id.account_state);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, YJAccountDetailPageActivity.class.getName());
		try{
			int state = Integer.parseInt(account_state.getText().toString());
			intent.putExtra("state", state);
		}catch(Exception e){}
		try{
			intent.putExtra("uname", account_name.getText().toString());
		}catch(Exception e){}
		try{
			long id = Long.parseLong(account_id.getText().toString());
			intent.putExtra("id", id);
		}catch(Exception e){}
		startActivity(intent);
	}
	
	/**
	 * Colours only the first occurrence, and the match is case-sensitive. For text "abcab" and
	 * keyword "ab", start=0 and end=2, so only the leading "ab" turns red. A null view or keyword,
	 * or no match, leaves the text as it is.
	 */
	private void setSpan(TextView tv,String keyword) {
		if(tv != null && keyword != null){
			String text = tv.getText().toString();
			if(text.length() > 0 && text.length() >= keyword.length()){
				int start = text.indexOf(keyword);
				if(start != -1){
					int end = text.indexOf(keyword)+keyword.length();
				
					SpannableStringBuilder style = new SpannableStringBuilder(text);
			        // 需要处理的文本，红色
					style.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
			        // 使用处理好的文本
					tv.setText(style);
				}
			}
		}
	}
	//附加账号
	private UserExtraAccountDao mExtraAccountDao;
	/**
	 * Mirrors loadDataForYJAccount for extra accounts: blank input becomes null, at most three
	 * rows are drawn, and the more button shows when over three come back. It does not touch the
	 * split line.
	 */
	protected void loadDataForExtraAccount(String keyword){
		if(keyword.trim().length() <= 0){
			keyword = null;
		}
		List<Map<String,Object>> datas = mExtraAccountDao.fetch(keyword, 1,5);
		if(datas!=null && datas.size()>0){
			mExtraAccountLayout.setVisibility(View.VISIBLE);
			mExtraAccountResult.removeAllViews();
			if(datas.size() > 3) {
				mExtraMore.setVisibility(View.VISIBLE);
			}else{
				mExtraMore.setVisibility(View.GONE);
			}
			SimpleAccountAdapter mAdapter = new SimpleAccountAdapter(null,datas, SimpleAccountAdapter.TYPE_ACCOUNT_EXTRA);
			
			for(int i=0; i<3; i++){
				Map<String,Object> dataMap = null;
				try{
					dataMap = datas.get(i);
				}catch(Exception e){}
				if(dataMap != null){
					View view = mAdapter.onCreateViewHolder(mAdapter.getItemViewType(i), null, mExtraAccountResult);
					mAdapter.onBindViewHolder(i,(SimpleListAdapter.ViewHolder)view.getTag());
					
					//将名字中的keyword凸显出来
					TextView tv = (TextView) view.findViewById(R.id.account_name);
					setSpan(tv,keyword);
					
					mExtraAccountResult.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickExtraItem(v);
						}
					});
					
					View line = new View(this);
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Common.dpTopx(this, 1)));
				    line.setBackgroundResource(R.color.color_lightgray_background);
					mExtraAccountResult.addView(line);
					
				}
			}
		}else{
			mExtraAccountLayout.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Same extraction as clickYJItem, but it targets the extra-account detail page and passes the
	 * name under "name".
	 */
	private void clickExtraItem(View view){
		TextView account_id = (TextView) view.findViewById(R.id.account_id);
		TextView account_name = (TextView) view.findViewById(R.id.account_name);
		TextView account_state = (TextView) view.findViewById(R.id.account_state);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, ExtraAccountDetailPageActivity.class.getName());
		try{
			int state = Integer.parseInt(account_state.getText().toString());
			intent.putExtra("state", state);
		}catch(Exception e){}
		try{
			intent.putExtra("name", account_name.getText().toString());
		}catch(Exception e){}
		try{
			long id = Long.parseLong(account_id.getText().toString());
			intent.putExtra("id", id);
		}catch(Exception e){}
		startActivity(intent);
	}
	
	private void searchAccount(){
		// afterTextChanged runs both queries synchronously on every edit, including deletions that
		// empty the field.
		mSearchName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				String keyword = s.toString();
				loadDataForYJAccount(keyword);
				loadDataForExtraAccount(keyword);
			}
		});
	}
	
	private void searchAgent(){
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.actionbar_return){
			finish();
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, SearchPageActivity.class.getName());
			
			switch(v.getId()){
				case R.id.search_page_type_account:
					intent.putExtra(FLAG_HINT, mContext.getString(R.string.account_menu_search));
					intent.putExtra(FLAG_SEARCH_TYPE, FLAG_SEARCH_TYPE_ACCOUNT);
					break;
				case R.id.search_page_type_agent:
					intent.putExtra(FLAG_HINT, mContext.getString(R.string.search_agent));
					intent.putExtra(FLAG_SEARCH_TYPE, FLAG_SEARCH_TYPE_AGENT);
					break;		
			}
			startActivity(intent);
		}
	}
	@Override
	public void resumeData() {
		
	}
	
}
