package com.lorvilin.clipboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.util.Base64;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.nio.charset.StandardCharsets;

public final class AdbInputMethodService extends InputMethodService {
    private static final String ACTION_INPUT = "com.lorvilin.input.TEXT";

    private final BroadcastReceiver inputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String base64Text = intent.getStringExtra("b64");
                InputConnection ic = getCurrentInputConnection();
                if (base64Text == null || ic == null) {
                    setResultCode(Activity.RESULT_CANCELED);
                    setResultData(base64Text == null ? "missing_b64" : "no_input_connection");
                    return;
                }
                String text = new String(Base64.decode(base64Text, Base64.DEFAULT), StandardCharsets.UTF_8);
                ic.beginBatchEdit();
                ExtractedText existing = ic.getExtractedText(new ExtractedTextRequest(), 0);
                if (existing != null && existing.text != null) {
                    ic.setSelection(0, existing.text.length());
                } else {
                    ic.deleteSurroundingText(100000, 100000);
                }
                ic.commitText(text, 1);
                ic.endBatchEdit();
                setResultCode(Activity.RESULT_OK);
                setResultData("ok");
            } catch (Throwable t) {
                setResultCode(Activity.RESULT_CANCELED);
                setResultData(t.getClass().getSimpleName());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_INPUT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(inputReceiver, filter, "android.permission.INJECT_EVENTS", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(inputReceiver, filter, "android.permission.INJECT_EVENTS", null);
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(inputReceiver);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }
}
