package com.PriviRel.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the phone's incoming SMS. From the verification message that the server sends it takes the
 * code and hands it to MobileVerifyCodeAuto as the broadcast "SmsMessage.intent.MAIN" with the
 * extra "code". Any other SMS is left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("your verification code is (\\d+)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            context.sendBroadcast(new Intent("SmsMessage.intent.MAIN").setPackage(context.getPackageName())
                    .putExtra("code", matcher.group(1)));
        }
    }
}
