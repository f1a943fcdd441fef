package com.lorvilin.clipboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class ClipboardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String base64Text = intent.getStringExtra("b64");
            if (base64Text == null) {
                setResultCode(Activity.RESULT_CANCELED);
                setResultData("missing_b64");
                return;
            }
            String text = new String(Base64.decode(base64Text, Base64.DEFAULT), StandardCharsets.UTF_8);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("lorvilin", text));
            setResultCode(Activity.RESULT_OK);
            setResultData("ok");
        } catch (Throwable t) {
            setResultCode(Activity.RESULT_CANCELED);
            setResultData(t.getClass().getSimpleName());
        }
    }
}
