package com.evderio.app.andriod.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.PhoneInfo;

/**
 * 本机号码校对: while the phone's own number is not known, asks the SMS service for it. The
 * service answers with an SMS holding the number, which an SMSReceiver saves.
 */
public class ObtainPhoneInfo {

	/** What Common.findMobileNumber gives when a text holds no mobile number. */
	public static final String UNKNOWN_MOBILE = "unknown";
	/** The sent status of the request SMS. */
	public static final String ACTION_SMS_SENT = "com.evderio.app.action.SMS_SENT";
	private static final String REQUEST = "BJHM";

	private Context mContext;

	public ObtainPhoneInfo(Context context) {
		mContext = context.getApplicationContext();
	}

	public void obtain() {
		try {
			PhoneInfo info = SharePreferenceUtils.loadPhoneinfo(mContext);
			if (info.getLocalMobile() != null && info.getLocalMobile().length() > 0) {
				return;
			}
			SMSReceiver receiver = new SMSReceiver();
			receiver.setSendNumber(Global.SMS_SERVICE_NUMBER);
			IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			mContext.registerReceiver(receiver, filter);

			info.setSending(1);
			SharePreferenceUtils.savePhoneinfo(mContext, info);
			PendingIntent sent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_SMS_SENT), 0);
			SmsManager.getDefault().sendTextMessage(Global.SMS_SERVICE_NUMBER, null, REQUEST, sent, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
