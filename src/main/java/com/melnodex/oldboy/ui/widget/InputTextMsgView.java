/*
 * A bottom chat input bar that accepts either typed text or speech converted to text, and hands
 * the finished message to an OnTextSendListener. The chosen mode is kept in showVoice and saved
 * under "user_imput_voice", so it survives restarts. Voice mode adds a VoiceInputFrg into the host
 * activity's more_groups container; text mode removes that fragment and shows the keyboard. The
 * voice callbacks write recognized text into the same EditText and send through the confirm
 * button's click handler. pendingText holds an "@name " prefix from setAtMsg, and recognized
 * speech is appended after it.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.roomutil.frg.VoiceInputFrg;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

/**
 * 底部的输入布局
 */

public class InputTextMsgView extends RelativeLayout {

    private EditText inputEdit;
    private TextView confirmButton;
    private LinearLayout confirmArea;

    private Context context;
    private InputMethodManager inputMethodManager;

    /**
     * Must be set through setmOnTextSendListener before the confirm button or confirm area is
     * tapped with text, because those handlers call it without a null check.
     */
    private OnTextSendListener textSendListener;
    /**
     * Passed as the tobarrage argument on confirm sends; nothing in this class assigns it after
     * this initializer, so it stays false.
     */
    private boolean sendFlag = false;
    private View rootView;

    /**
     * True only while showInput runs, so the focus gained by its own requestFocus is not treated
     * as a user tap by the focus listener.
     */
    private boolean isShowing;

    private View placeholderView;
    private ImageView voiceButton;
    private boolean showVoice;
    private FragmentActivity activity;
    private VoiceInputFrg voiceFragment;

    private int pendingCount;
    private String pendingText;

    public InputTextMsgView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the child views; the layout inflater uses it when the view is
     * declared in XML.
     */
    public InputTextMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Creates the fragment and its callbacks once and reuses them until switchToTextInput drops
     * the reference. Each call commits an add transaction; commitAllowingStateLoss lets the add go
     * through even after the activity has saved its state.
     */
    private void addVoiceFragment() {
        if (voiceFragment == null) {
            voiceFragment = new VoiceInputFrg();
            voiceFragment.setAudioRecordListener(new VoiceInputFrg.AudioRecordListener() {
                @Override
                public void onVoice2Text(final String text) { //语音转文字的回调
                    if (inputEdit == null) return;
                    // Posting runs the update on the UI thread. The whole box is replaced, so with
                    // pendingText "@Tom " and recognized "hi" the box reads "@Tom hi".
                    inputEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtils.isEmpty(pendingText)) {
                                inputEdit.setText(pendingText + text);
                            } else {
                                inputEdit.setText(text);
                            }
                        }
                    });
                }

                @Override
                public void sendText() { //发送语音转过来的文本
                    if (confirmButton == null) return;
                    AnalyticsManager.Ins_Analytics.sendEvent("event_send_voice_text_msg");
                    // Clicking the confirm button sends voice text through the same validation,
                    // trimming and clearing as a typed message.
                    confirmButton.post(new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.performClick();
                        }
                    });
                }

                @Override
                public void onFailed(String errorMessage) {
                    switchToTextInput();
                }

                @Override
                public boolean onRecognizeStart() { //开始听写时
                    // Returning false stops recognition from starting. The limit matches the
                    // 36-character cap enforced by the text watcher.
                    if (inputEdit == null) return false;
                    Editable editable = inputEdit.getText();
                    if (editable.toString().length() >= 36) {
                        CustomToast.showWarning("字数超出限制");
                        return false;
                    }
                    return true;
                }

                @Override
                public void clearText() { //清空文本
                    if (inputEdit == null) return;
                    inputEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            pendingText = "";
                            inputEdit.setText("");
                        }
                    });
                }
            });
        }

        activity.getSupportFragmentManager().beginTransaction().add(R.id.more_groups, voiceFragment).commitAllowingStateLoss();
    }

    private void initView(Context context) {
        // The view's context must be a FragmentActivity, otherwise this cast throws.
        activity = (FragmentActivity) getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, this);

        inputEdit = (EditText) findViewById(R.id.et_input_message);

        showVoice = SharedPrefsUtil.getBoolean2("user_imput_voice", false);
        voiceButton = (ImageView) findViewById(R.id.voice_btn);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles modes: in voice mode it returns to typing, otherwise it saves
                // the voice choice, hides the keyboard and confirm button, and adds the voice
                // fragment.
                if (showVoice) {
                    switchToTextInput();
                    AnalyticsManager.Ins_Analytics.sendEvent("event_click_text_input");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_click_voice_input");
                    SharedPrefsUtil.putBoolean("user_imput_voice", true);

                    confirmButton.setVisibility(GONE);
                    inputEdit.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    voiceButton.setImageResource(R.drawable.icon_chat_text_imput);
                    addVoiceFragment();
                    showVoice = true;
                }
            }
        });
        confirmButton = (TextView) findViewById(R.id.confrim_btn);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    textSendListener.onTextSend(message, sendFlag);
                    // Showing and then hiding the keyboard leaves it closed after a send.
                    inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                    inputMethodManager
                            .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    inputEdit.setText("");

                    pendingCount = 0;
                    pendingText = "";
                } else {
                    CustomToast.showToast("发送内容不能为空喔");
                }
                // Runs on both branches, so a box holding only spaces is also cleared after the
                // empty-message toast.
                inputEdit.setText(null);
            }
        });

        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping the box while in voice mode switches back to typing.
                if (hasFocus && !isShowing) {
                    if (showVoice) {
                        switchToTextInput();
                    }
                }
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // KEYCODE_ENTER is compared as an action id, so an action whose value equals that
                // key code also sends. Unlike the confirm button, the text here is sent untrimmed
                // with tobarrage false, and the bar is hidden.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == KeyEvent.KEYCODE_ENTER) {
                    if (showVoice) {
                        // Returning false in voice mode leaves the action to the default handling.
                        return false;
                    }
                    if (inputEdit.getText().length() > 0) {
                        inputMethodManager
                                .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

                        if (textSendListener != null) {
                            textSendListener.onTextSend(inputEdit.getText().toString(), false);
                        }

                        inputEdit.setText("");
                        setVisibility(GONE);
                    } else {
                        CustomToast.showToast("发送内容不能为空喔");
                    }

                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    setVisibility(GONE);
                    return false;
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Once the box holds 36 or more characters before an edit, the cursor is moved to
                // position 35 and a limit warning is shown.
                if (s.length() >= 36) {
                    CustomToast.showWarning("字数超出限制");
                    inputEdit.setSelection(35);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 36) {
                    // Cuts the text to its first 35 characters. For example, pasting to 40
                    // characters keeps 35; the nested change then sees length 35 and leaves it
                    // alone.
                    inputEdit.setText(s.subSequence(0, 35));
                    inputEdit.setSelection(35);
                    CustomToast.showWarning("字数超出限制");
                } else if (!StringUtils.isEmpty(pendingText) && s.length() < pendingText.length()) {
                    pendingText = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmArea = (LinearLayout) findViewById(R.id.confirm_area);
        // Behaves like the confirm button but also hides the bar, and it does not reset
        // pendingText.
        confirmArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    textSendListener.onTextSend(message, sendFlag);
                    inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                    inputMethodManager
                            .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    inputEdit.setText("");
                    setVisibility(GONE);

                    pendingCount = 0;
                } else {
                    CustomToast.showToast("发送内容不能为空喔");
                }
                inputEdit.setText(null);
            }
        });

        inputEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.debug("My test", "onKey " + event.getCharacters());
                return false;
            }
        });
    }

    /**
     * Removing the fragment and nulling the reference makes the next switch to voice mode create a
     * new one. The cursor moves to the end of any existing text before the keyboard opens.
     */
    private void switchToTextInput() {
        voiceButton.setImageResource(R.drawable.icon_chat_voice_imput);
        SharedPrefsUtil.putBoolean("user_imput_voice", false);
        if (activity != null && voiceFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
            voiceFragment = null;
        }
        showVoice = false;
        confirmButton.setVisibility(VISIBLE);
        inputEdit.requestFocus();
        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
        inputMethodManager.showSoftInput(inputEdit, 0);
    }

    public boolean getShowVoice() {
        return showVoice;
    }

    /**
     * The hint is set back to the default string resource each time the bar is hidden.
     */
    public void hideInput() {
        setVisibility(GONE);
        inputEdit.clearFocus();
        inputEdit.setHint(getResources().getString(R.string.dialog_input_text_hint));
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Opens the bar in the saved mode. Voice mode adds the fragment if none is attached and keeps
     * the keyboard closed; text mode focuses the box and forces the keyboard open.
     */
    public void showInput() {
        isShowing = true;
        setVisibility(VISIBLE);
        if (showVoice) {
            if (voiceFragment == null) {
                addVoiceFragment();
            }
            voiceButton.setVisibility(VISIBLE);
            voiceButton.setImageResource(R.drawable.icon_chat_text_imput);
            confirmButton.setVisibility(GONE);
            inputEdit.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            isShowing = false;
            AnalyticsManager.Ins_Analytics.sendEvent("event_input_show", "voice");
        } else {
            showVoice = false;
            confirmButton.setVisibility(VISIBLE);
            inputEdit.requestFocus();
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
            isShowing = false;
            AnalyticsManager.Ins_Analytics.sendEvent("event_input_show", "text");
        }
    }

    public void setAtMsg(String at_msg) {
        pendingText = String.format("@%s", at_msg) + " ";
        inputEdit.setText(pendingText);
        Editable editable = inputEdit.getText();
        if (StringUtils.isEmpty(editable.toString())) return;
        inputEdit.setSelection(pendingText.length());
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        textSendListener = onTextSendListener;
    }

    /**
     * 发送文本消息的接口
     */
    public interface OnTextSendListener {
        /**
         * msg is the text to post; tobarrage is the sendFlag value for confirm sends and false for
         * keyboard sends.
         */
        void onTextSend(String msg, boolean tobarrage);
    }


}
