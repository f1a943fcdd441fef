/*
 * Robolectric tests that drive the clipboard receiver and the input method service through ordered
 * broadcasts carrying Base64 text, then check the result code and data each one reports. Both
 * paths share the same send helper and one UTF-8 sample string.
 */
package com.lorvilin.clipboard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.widget.EditText;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String TEXT = "Grüße, 世界";
    /**
     * Non-ASCII characters make the round trip fail unless the receivers decode the bytes as
     * UTF-8.
     */
    private static final String B64 = Base64.getEncoder().encodeToString(TEXT.getBytes(UTF_8));
    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends an ordered broadcast as `am broadcast` does; returns its result code and data. */
    private String send(Intent intent) {
        // One-element array, because the anonymous receiver can only capture an effectively final
        // local.
        String[] result = new String[1];
        // The final receiver runs last and sees whatever code and data earlier receivers set; the
        // initial code 0 and null data come back as "0 null" when nothing answers.
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                result[0] = getResultCode() + " " + getResultData();
            }
        }, null, 0, null, null);
        // Delivery is queued on the main looper, so without idling result[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private String clip(String b64) {
        // The explicit component reaches ClipboardReceiver directly, with no action needed.
        return send(new Intent().setComponent(new ComponentName(context, ClipboardReceiver.class)).putExtra("b64", b64));
    }

    private String type(String b64) {
        return send(new Intent("com.lorvilin.input.TEXT").putExtra("b64", b64));
    }

    @Test
    public void receiverPutsTextOnClipboard() {
        assertEquals("-1 ok", clip(B64));
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("0 missing_b64", clip(null));
        // "a" cannot be valid Base64, so decoding throws and its exception name comes back.
        assertEquals("0 IllegalArgumentException", clip("a"));
    }

    @Test
    public void inputMethodReplacesFocusedFieldText() throws Exception {
        // Parsing the declared input method's meta-data must not throw; get(0) also fails if no
        // such service is declared.
        new InputMethodInfo(context, context.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
        var service = Robolectric.buildService(AdbInputMethodService.class).create();
        // Until INJECT_EVENTS is granted, nothing answers.
        assertEquals("0 null", type(B64));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INJECT_EVENTS");
        assertEquals("0 no_input_connection", type(B64));
        EditText field = new EditText(context);
        field.setText("old text");
        ((InputMethod) service.get().onCreateInputMethodInterface())
                .startInput(field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        // Once startInput binds the field, "old text" is replaced, not appended to.
        assertEquals("-1 ok", type(B64));
        assertEquals(TEXT, field.getText().toString());
        assertEquals("0 missing_b64", type(null));
        service.destroy();
        // Destroying the service stops it answering.
        assertEquals("0 null", type(B64));
    }
}
