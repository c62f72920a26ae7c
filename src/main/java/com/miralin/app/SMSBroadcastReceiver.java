/*
 * Receives SMS broadcasts, joins the bodies of the parts sent from Constants.MESSAGESENDER, and
 * hands the first 4 to 6 digit run to the registered listener. Nothing happens until
 * setOnReceivedMessageListener has been called.
 */
package com.miralin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.miralin.config.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信接收：从验证码发送方的短信中取出验证码
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/** 验证码：4到6位数字 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private MessageListener messageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SMS_RECEIVED_ACTION.equals(intent.getAction()) || messageListener == null) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// A long message arrives as several SmsMessage parts, so the bodies are joined before
		// matching in case the code is split across parts.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null && Constants.MESSAGESENDER.equals(message.getOriginatingAddress())) {
				body.append(message.getMessageBody());
			}
		}
		Matcher matcher = CODE_PATTERN.matcher(body);
		if (matcher.find()) {
			messageListener.onReceived(matcher.group());
		}
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * 收到验证码的回调
	 */
	public interface MessageListener {
		void onReceived(String message);
	}
}
