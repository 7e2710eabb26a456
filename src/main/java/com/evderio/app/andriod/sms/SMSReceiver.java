/*
 * Handles two kinds of broadcast in one receiver. On a send-result broadcast, a generic-failure or
 * no-service code marks the stored phone info as failed. On an incoming SMS, the message parts are
 * joined and scanned for a mobile number. If the SMS came from the number set through
 * setSendNumber, the found number is saved as the local mobile, but only when none is stored yet.
 */
package com.evderio.app.andriod.sms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.PhoneInfo;

public class SMSReceiver extends BroadcastReceiver {

	private String fromAddress;
	private String receiveMessage;
	
	public String getFromAddress() {
		return fromAddress;
	}

	public String getReceiveMessage() {
		return receiveMessage;
	}
	
	private String number;
	
	private String share_pref = Global.share_prefs.PHONE_INFO.toString();
	
	private PhoneInfo mInfo;
	
	public void setSendNumber(String n){
		number = n;
	}
	
	
	/**
	 * Sets sending to -1 in the stored phone info; any load or save error is only printed.
	 */
	private void sendFailure(Context context){
		try {
			mInfo = SharePreferenceUtils.loadPhoneinfo(context);
			mInfo.setSending(-1);
			SharePreferenceUtils.savePhoneinfo(context, mInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// getResultCode reflects the result set for the broadcast being handled, so only
		// send-result broadcasts normally hit the failure cases.
		switch (getResultCode()) {
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				sendFailure(context);
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				sendFailure(context);
				break;
			default:
				break;
		}
		
		// A long SMS arrives as several PDUs, so the loop below rebuilds the full body by
		// appending each part's text in order.
		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
			
			Object[] pdus = (Object[])intent.getSerializableExtra("pdus");
			SmsMessage[] message = new SmsMessage[pdus.length];
			StringBuilder sBuilder = new StringBuilder();
			String sender = null;
			for (int i = 0; i < pdus.length; i++) {
				message[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				if(sender == null)
					sender = message[i].getDisplayOriginatingAddress();
				// fromAddress is this broadcast's sender, from its first part.
				if(i == 0)
					fromAddress = message[i].getDisplayOriginatingAddress();
				sBuilder.append(message[i].getDisplayMessageBody());
			}
			receiveMessage = sBuilder.toString();
			
			String[] nums = Common.findMobileNumber(receiveMessage);

			// Three conditions must all hold: a number was found, it is not the unknown marker,
			// and the sender equals the number given to setSendNumber. With no number set, nothing
			// is stored.
			if(nums != null && !nums[0].equals(ObtainPhoneInfo.UNKNOWN_MOBILE)
					&& number != null && number.equals(sender)){

				try {
					//当前的手机号
					mInfo = SharePreferenceUtils.loadPhoneinfo(context);
					// An existing local mobile is never overwritten, so a repeated reply SMS
					// changes nothing.
					if(mInfo.getLocalMobile() == null || mInfo.getLocalMobile().length() <= 0){
						mInfo.setLocalMobile(nums[0]);
						mInfo.setSending(0);
						//保存手机信息
						SharePreferenceUtils.savePhoneinfo(context, mInfo);
						//提示
						Toast.makeText(context, "本机号码校对成功，为：" + nums[0], Toast.LENGTH_SHORT).show();
						// abortBroadcast stops an ordered SMS broadcast from reaching receivers of
						// lower priority.
						if(number != null && number.equals(fromAddress))
							abortBroadcast();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}

	}

}
