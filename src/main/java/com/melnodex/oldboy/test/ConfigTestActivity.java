/*
 * Builds a key field, a value field and a button in code, without a layout resource. The click
 * handler reads the key and ignores the click if the key is empty. With an empty value it reads
 * the key from ServerConfig and toasts it; otherwise it writes the value into ServerConfig and
 * echoes it back.
 */
package com.melnodex.oldboy.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.ServerConfig;

/**
 * Test screen (search "*#06#testconfig"): sets one server config key to a value for this run, so
 * a tester can try a switch before the server sends it. Entering a key alone shows its value.
 */
public class ConfigTestActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ConfigTestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both fields are final so that the click listener below can read them.
        final EditText keyEdit = new EditText(this);
        keyEdit.setHint("key");
        final EditText valueEdit = new EditText(this);
        valueEdit.setHint("value");
        Button button = new Button(this);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is trimmed but the value is not, so a key made only of spaces counts as
                // empty, while spaces inside a value are kept.
                String key = keyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                String value = valueEdit.getText().toString();
                // An empty value means read, not write, so this screen cannot set a key to an
                // empty value. For example, key "a" with a blank value toasts "a = " followed by
                // the current value.
                if (TextUtils.isEmpty(value)) {
                    CustomToast.show(key + " = " + ServerConfig.getInstance().getValue(key));
                } else {
                    // The value is stored as the raw text typed; nothing here checks its type or
                    // format.
                    ServerConfig.getInstance().setConfig(key, value);
                    CustomToast.show(key + " = " + value);
                }
            }
        });
        layout.addView(keyEdit);
        layout.addView(valueEdit);
        layout.addView(button);
        setContentView(layout);
    }
}
