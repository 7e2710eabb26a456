/*
 * Shows one PopupWindow that works either as a centred loading indicator or as a list menu
 * anchored at the top end of a parent view. All methods share mPopupWindow and mView, so a menu
 * shown after a loading dialog reuses the same window with new content. The loading path is
 * createLoadingDialog, then showLoadingDialog. The menu path needs setTexts, and optionally
 * setIcons, before showPopwindow.
 */
package com.evderio.app.andriod.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIAssistant {
	private PopupWindow mPopupWindow;
	private Context mContext;
	private LayoutInflater mInflater;
	private View mView;

	/**
	 * Used only by showLoadingDialog and read as x then y, so it needs at least two entries; the
	 * two-argument constructor passes {0, 0}.
	 */
	private int[] mOffset;
	private int mLayout;
	/**
	 * String resource ids, one per menu row; icons, when set, are matched to them by index and
	 * must be at least as long.
	 */
	private int[] texts;
	private int[] icons;

	public interface MyItemClickListener {
		void onMyClick(AdapterView<?> parent, View view, int position, long rowid);
	}
	interface OnLoadingDismissListener{
		public void onLoadingDismiss();
	}

	public UIAssistant(Context context) {
		this(context, R.layout.app_loading_dialog2);
	}

	public UIAssistant(Context context, int layout) {
		this(context, layout, new int[2]);
	}

	public UIAssistant(Context context, int layout, int[] offset) {
		mContext = context;
		mLayout = layout;
		mOffset = offset;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Always inflates a new view and builds a new window, closing any earlier one. The String
	 * overload reuses them instead.
	 */
	public void createLoadingDialog() {
		hidePopwindow();
		mView = mInflater.inflate(mLayout, null, false);
		mPopupWindow = new PopupWindow(mView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
	}

	/**
	 * Function：创建等待消息对话框
	 * 
	 * @param content
	 *            对话框显示内容
	 */
	public void createLoadingDialog(String content) {
		// Builds the window only if none exists; otherwise the text goes into whatever view mView
		// currently holds.
		if (mPopupWindow == null) {
			mView = mInflater.inflate(mLayout, null, false);
			mPopupWindow = new PopupWindow(mView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					true);
		}
		if (null != content) {
			((TextView) mView.findViewById(R.id.loading_dialog_text))
					.setText(content);
		}
	}

	public void showLoadingDialog() {
		if (mPopupWindow != null) {
			// Does nothing if no window exists or it is already on screen.
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(mView, Gravity.CENTER, mOffset[0],
						mOffset[1]);
			}
		}

	}

	public void createShowLoadingDialog() {
		createLoadingDialog();
		showLoadingDialog();
	}

	public PopupWindow hideLoadingDialog() {
		return hidePopwindow();
	}
	
	public void setTexts(int[] txts){
		this.texts = txts;
	}
	
	public void setIcons(int[] ids){
		this.icons = ids;
	}

	/**
	 * Dismisses but keeps the field, so it returns the same window (or null if none was built) and
	 * a later show can reuse it.
	 */
	public PopupWindow hidePopwindow() {
		if(mPopupWindow != null){
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
		}
		return mPopupWindow;
	}
	
	public void showPopwindow(View parent, int offsetX, int offsetY,
			MyItemClickListener myItemClickListener) {
		showPopwindow(R.layout.dialog_item_1, parent,offsetX, offsetY, myItemClickListener);
	}
	
	public void showPopwindow(int layout, View parent, int offsetX, int offsetY,
			MyItemClickListener myItemClickListener) {
		String[] from;
		int[] to;
		// Without icons only the "text" key is bound; with icons "image" also goes to the
		// ImageView. For example, two text ids and no icons give two rows, each a map holding only
		// the resolved string.
		if(icons == null){
			from = new String[]{"text"};
			to = new int[]{R.id.dialog_item_textview};
		}else{
			from = new String[]{"image","text"};
			to = new int[]{R.id.dialog_item_imageview, R.id.dialog_item_textview};
		}
		showPopwindow(R.id.nav_menu_listview, layout, from, to, parent, offsetX, offsetY, myItemClickListener);
	}
	
	public void showPopwindow(int menuview, int layout, String[] from, int[] to, View parent, int offsetX, int offsetY,
			MyItemClickListener myItemClickListener) {
		// Inflates the constructor's layout and finds the ListView in it by menuview; the layout
		// argument is the row layout given to SimpleAdapter.
		mView = mInflater.inflate(mLayout, null, false);
		
		// The shadow is translucent black, offset 0.5dp down with a 3dp radius, converted to
		// pixels by Common.dpTopx.
		ShadowProperty sp = new ShadowProperty().setShadowColor(0x77000000).setShadowDy(Common.dpTopx(mContext, 0.5f)).setShadowRadius(Common.dpTopx(mContext, 3.0f));
		ShadowViewHelper.bindShadowHelper(sp, mView);
		
		ListView listView = (ListView) mView.findViewById(menuview);
		
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		for(int i=0;i<texts.length;i++){
			Map<String,Object> data = new HashMap<String,Object>();
			if(icons != null){
				data.put("image", icons[i]);
			}
			data.put("text", mContext.getString(texts[i]));
			datas.add(data);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, datas, layout, from, to);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myItemClickListener.onMyClick(parent, view, position, id);
			}
		});
		// The width is fixed at 200dp and the height follows the content. Only the first call
		// builds the window; a later one puts the new menu in it.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mView,
					Common.dpTopx(mContext, 200.0f), WindowManager.LayoutParams.WRAP_CONTENT,
					true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setTouchable(true);
		} else {
			mPopupWindow.setContentView(mView);
		}
		
		// The transparent background leaves only the view and its shadow visible; update() applies
		// the settings to the window just shown.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		mPopupWindow.showAtLocation(parent, Gravity.TOP|Gravity.END, offsetX, offsetY);
		mPopupWindow.update();
	}
	
}
