/*
 * A bottom-anchored DialogFragment for composing live-room chat messages that switches one shared
 * input area among three modes: keyboard text, a voice-recognition child fragment, and admin or
 * user quick-message child fragments placed in the more_groups container. onCreateDialog reads the
 * last-used mode from shared preferences, onCreateView inflates the layout, and initView wires
 * every view and picks the starting mode. Typed text, recognized speech and chosen quick messages
 * all land in the same EditText, optionally prefixed with replyPrefix, and the confirm button
 * hands the result to the InputListener. The flags voiceMode, easyMsgSelected and savingEasyMsg,
 * together with the selected state of the two tabs, record which mode is active and gate the focus
 * listener.
 */
package com.melnodex.oldboy.live.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.EasyMsgEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.frg.LivebcAdminEasyMsg;
import com.melnodex.oldboy.live.roomutil.frg.VoiceInputFrg;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

public class TCInputTextMsgDialog extends DialogFragment {

    private final static String TAG = TCInputTextMsgDialog.class.getSimpleName();

    private LinearLayout inputLayout;
    private ImageView danmuSwitch;
    private TextView easyMsgTab;
    private View userEasyMsgTab;
    private View moreGroupsView;
    private TextView confirmBtn;
    private EditText inputEdit;
    private InputMethodManager inputMethodManager;
    private RelativeLayout outsideView;
    private View adminToolView;
    /**
     * Receives sent text and the close event; onSend is called without a null check, while
     * onInputClosed is called only when a listener is set.
     */
    private InputListener listener;
    private boolean focusLocked;
    private String replyPrefix; // 回复前缀

    private View rootView;
    /**
     * Admin bullet-comment switch state, loaded from and saved to the "livebc_admin_dannmu_open"
     * preference in initView and passed along with each send.
     */
    private boolean danmuOpen = false;
    private boolean savingEasyMsg; // 是否正在设置快捷用语

    private boolean openUserEasyMsg; // 是否需要打开用户快捷用语界面

    /**
     * Non-null only while a quick-message list is attached; it is rebuilt on each tab click and
     * nulled when another mode takes over the container.
     */
    private LivebcAdminEasyMsg easyMsgFragment;

    /**
     * Created lazily by showVoiceFragment and nulled whenever text or quick-message mode removes
     * it, so the next switch to voice builds a fresh instance.
     */
    private VoiceInputFrg voiceFragment;
    private boolean voiceMode; // 语音输入模式
    /**
     * True only while the admin quick-message tab is open; the user tab's state lives in
     * userEasyMsgTab's selected flag instead.
     */
    private boolean easyMsgSelected = false;

    private ImageView voiceBtn;

    /**
     * 初始化快捷用语界面
     */
    private void setupEasyMsg(boolean showSetting) {
        // Voice mode hides the confirm button, so removing the voice fragment must bring the
        // button back, or a chosen quick message could not be sent.
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
            voiceFragment = null;
            confirmBtn.setVisibility(View.VISIBLE);
        }
        // Both callers attach this instance to more_groups right after this returns; showSetting
        // is true for the admin tab and false for the user tab.
        easyMsgFragment = LivebcAdminEasyMsg.getIns(showSetting);
        easyMsgFragment.setListener(new LivebcAdminEasyMsg.LivebcAdminEasyMsgListener() {

            @Override
            public void onAddEasyMsg() {
                // Enters save mode: the hint and button label change and the other tools are
                // hidden, so the next confirm stores a quick message instead of sending one.
                inputEdit.setText("");
                inputEdit.setHint("请输入自定义快捷用语");
                savingEasyMsg = true;
                userEasyMsgTab.setVisibility(View.GONE);
                adminToolView.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.GONE);
                moreGroupsView.setVisibility(View.GONE);
                // The confirm handler detects save mode by comparing the button text with this
                // exact string, so the two must change together.
                confirmBtn.setText("保存");
                inputEdit.requestFocus();
                inputMethodManager.showSoftInput(inputEdit, 0);
            }

            @Override
            public void onTextSelect(String content, boolean setEasyMsg) {
                // The reply prefix stays in front of the chosen text; for example, prefix "@Tom "
                // and content "hi" give "@Tom hi".
                if (!StringUtils.isEmpty(replyPrefix)) {
                    inputEdit.setText(replyPrefix + content);
                } else {
                    inputEdit.setText(content);

                }
                inputEdit.setSelection(inputEdit.getText().toString().length());
                // When setEasyMsg is false, the text is sent at once through the confirm handler;
                // otherwise it only fills the input.
                if (!setEasyMsg) {
                    confirmBtn.performClick();
                }
            }
        });
    }

    private void showVoiceFragment() {
        // Shows voice input in the more_groups container, hiding the admin tools and deselecting
        // both quick-message tabs.
        adminToolView.setVisibility(View.GONE);
        easyMsgTab.setSelected(false);
        userEasyMsgTab.setSelected(false);

        // The listener is attached only when the fragment is created; a reused instance keeps
        // callbacks that point at this dialog's views.
        if (voiceFragment == null) {
            voiceFragment = new VoiceInputFrg();
            voiceFragment.setAudioRecordListener(new VoiceInputFrg.AudioRecordListener() {
                @Override
                public void clearText() {
                    if (inputEdit == null) {
                        return;
                    }
                    // The update is posted so that it runs on the UI thread. The prefix is dropped
                    // together with the text, so the next recognition result is not prefixed.
                    inputEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            inputEdit.setText("");
                            replyPrefix = "";
                        }
                    });
                }

                @Override
                public void onFailed(String text) {
                    // A recognition failure falls back to keyboard input, which also removes this
                    // fragment.
                    showTextInput();
                }

                @Override
                public boolean onRecognizeStart() {
                    if (inputEdit == null) {
                        return false;
                    }
                    // Recognition is refused at 36 or more characters, the same bound the text
                    // watcher enforces.
                    if (inputEdit.getText().toString().length() >= 36) {
                        CustomToast.showToast("字数超出限制");
                        return false;
                    }
                    return true;
                }

                @Override
                public void onVoice2Text(final String content) {
                    if (inputEdit == null) {
                        return;
                    }
                    inputEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtils.isEmpty(replyPrefix)) {
                                inputEdit.setText(replyPrefix + content);
                            } else {
                                inputEdit.setText(content);
                            }
                        }
                    });
                }

                @Override
                public void sendText() {
                    if (confirmBtn == null) {
                        return;
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("event_send_voice_text_msg");
                    // The click is posted so that it runs on the UI thread and goes through the
                    // normal confirm path, including dismissal.
                    confirmBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            confirmBtn.performClick();
                        }
                    });
                }
            });
        }
        // Only one child fragment occupies the container at a time, so an open quick-message list
        // is removed and its tab flag cleared before the voice fragment is added.
        if (easyMsgFragment != null) {
            getChildFragmentManager().beginTransaction().remove(easyMsgFragment).commitAllowingStateLoss();
            easyMsgFragment = null;
            easyMsgSelected = false;
        }
        getChildFragmentManager().beginTransaction().add(R.id.more_groups, voiceFragment).commitAllowingStateLoss();
    }

    /**
     * Leaves save mode by restoring the controls hidden in onAddEasyMsg, resetting the button
     * label and hint, and hiding the keyboard, then appends the new text to the list if it is
     * still attached.
     */
    private void onEasyMsgSaved(String msg) {
        savingEasyMsg = false;
        adminToolView.setVisibility(View.VISIBLE);
        voiceBtn.setVisibility(View.VISIBLE);
        moreGroupsView.setVisibility(View.VISIBLE);
        userEasyMsgTab.setVisibility(View.VISIBLE);
        confirmBtn.setText("发送");
        inputEdit.setText("");
        inputEdit.setHint("说点什么");
        inputEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        if (easyMsgFragment != null) {
            easyMsgFragment.addMessage(msg);
        }
    }

    /**
     * Handles the voice button. In voice mode it returns to text; otherwise it records voice as
     * the preferred mode, hides the confirm button and keyboard, and shows the voice fragment.
     */
    private void toggleVoiceInput() {
        if (voiceMode) {
            showTextInput();
            AnalyticsManager.Ins_Analytics.sendEvent("event_click_text_input");
            return;
        }
        AnalyticsManager.Ins_Analytics.sendEvent("event_click_voice_input");
        // This preference is read back in onCreateDialog, so the next dialog opens in the same
        // mode.
        SharedPrefsUtil.putBoolean("user_imput_voice", true);
        confirmBtn.setVisibility(View.GONE);
        inputEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        voiceBtn.setImageResource(R.drawable.icon_chat_text_imput);
        showVoiceFragment();
        voiceMode = true;
    }

    private void showTextInput() {
        // Guards against calls that arrive after the dialog is gone, such as a recognition
        // failure.
        if (getDialog() == null) {
            return;
        }
        final LivebcRoomState roomState = LivebcRoomState.getInstance();
        if (roomState.isAdmin()) {
            adminToolView.setVisibility(View.VISIBLE);
        } else {
            adminToolView.setVisibility(View.GONE);
        }
        easyMsgTab.setSelected(false);
        userEasyMsgTab.setSelected(false);
        voiceBtn.setImageResource(R.drawable.icon_chat_voice_imput);
        SharedPrefsUtil.putBoolean("user_imput_voice", false);
        // Both child fragments are removed, so the container is empty in text mode.
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
            voiceFragment = null;
        }
        if (easyMsgFragment != null) {
            getChildFragmentManager().beginTransaction().remove(easyMsgFragment).commitAllowingStateLoss();
            easyMsgFragment = null;
        }
        // The flags are reset before the requestFocus below; otherwise the focus listener would
        // still see voice or quick-message mode and call this method again.
        voiceMode = false;
        easyMsgSelected = false;
        confirmBtn.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
        // The keyboard is requested 50 ms later through CommonUtils rather than immediately.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(inputEdit, getActivity());
            }
        }, 50);
    }

    public boolean isEasyMsgSelected() {
        return easyMsgSelected;
    }

    /**
     * 是否为语音输入模式
     */
    public boolean isVoiceMode() {
        return voiceMode;
    }

    /**
     * Reads the tab view directly, so it is valid only after initView has run.
     */
    public boolean isUserEasyMsgSelected() {
        return userEasyMsgTab.isSelected();
    }

    public void setReplyTarget(String replyPrefix, boolean source) {
        if (source) {
            this.replyPrefix = String.format("@%s", replyPrefix) + " ";
        } else {
            this.replyPrefix = replyPrefix;
        }
    }

    public interface InputListener {
        void onSend(String text, boolean danmuOpen);

        void onInputClosed(boolean voiceMode);
    }

    public void setListener(InputListener l) {
        listener = l;
    }

    /**
     * 是否需要打开用户快捷用语界面
     */
    public void setOpenUserEasyMsg(boolean openUserEasyMsg) {
        this.openUserEasyMsg = openUserEasyMsg;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Must run after rootView is inflated. It binds views and listeners, then chooses the starting
     * mode: the user quick-message tab when requested, otherwise text or voice according to
     * voiceMode.
     */
    public void initView() {
        inputEdit = (EditText) rootView.findViewById(R.id.et_input_message);
        if (!StringUtils.isEmpty(replyPrefix)) {
            inputEdit.setText(replyPrefix);
            inputEdit.setSelection(replyPrefix.length());
        }
        userEasyMsgTab = rootView.findViewById(R.id.tv_user_easy_msg);
        userEasyMsgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userEasyMsgTab.isSelected()) {
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("USER_EASY_MSG_BTN_CLICK");
                userEasyMsgTab.setSelected(true);
                easyMsgTab.setSelected(false);
                easyMsgSelected = false;
                inputEdit.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                setupEasyMsg(false);
                getChildFragmentManager().beginTransaction().replace(R.id.more_groups, easyMsgFragment).commitAllowingStateLoss();
            }
        });
        adminToolView = rootView.findViewById(R.id.ll_admin_tool);

        moreGroupsView = rootView.findViewById(R.id.more_groups);

        // admin Danmu
        danmuSwitch = (ImageView) rootView.findViewById(R.id.sw_danmu);
        danmuOpen = SharedPrefsUtil.getBoolean2("livebc_admin_dannmu_open", false);
        danmuSwitch.setSelected(danmuOpen);
        danmuSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view's selected state is the source of truth; the field and the preference
                // copy it after each toggle.
                danmuSwitch.setSelected(!danmuSwitch.isSelected());
                danmuOpen = danmuSwitch.isSelected();
                SharedPrefsUtil.putBoolean("livebc_admin_dannmu_open", danmuOpen);
            }
        });

        // 快捷用语TAB
        easyMsgTab = (TextView) rootView.findViewById(R.id.tv_easy_msg);
        easyMsgTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores repeat clicks, so the list is not rebuilt while it is already showing.
                if (easyMsgSelected) {
                    return;
                }

                AnalyticsManager.Ins_Analytics.sendEvent("event_admin_fast_msg", "show");

                easyMsgTab.setSelected(true);
                userEasyMsgTab.setSelected(false);
                easyMsgSelected = true;
                inputEdit.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                setupEasyMsg(true);
                getChildFragmentManager().beginTransaction().replace(R.id.more_groups, easyMsgFragment).commitAllowingStateLoss();
            }
        });
        // Admin tools are made visible only for admins; otherwise the layout's own visibility
        // applies.
        if (LivebcRoomState.getInstance().isAdmin()) {
            adminToolView.setVisibility(View.VISIBLE);
        }

        voiceBtn = (ImageView) rootView.findViewById(R.id.voice_btn);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoiceInput();
            }
        });
        confirmBtn = (TextView) rootView.findViewById(R.id.confrim_btn);
        // Fetched before any listener can fire; the tab handlers above use it only when clicked.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of whitespace counts as empty and shows
                // the toast.
                String msg = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(msg)) {
                    if ("保存".equals(confirmBtn.getText().toString())) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_admin_fast_msg", "save");

                        onEasyMsgSaved(msg);
                        return;
                    }
                    // Posts EasyMsgEvent when the message is exactly the reply prefix and contains
                    // no "@". This happens only with a prefix set through setReplyTarget with
                    // source false, e.g. prefix "hello" and sent text "hello".
                    if (!msg.contains("@") && msg.equals(replyPrefix)) {
                        EventBus.post(new EasyMsgEvent());
                    }
                    // listener must be set through setListener before the user can send; this
                    // call has no null check.
                    listener.onSend(msg, danmuOpen);

                    inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    // Clearing the text and prefix lets the admin quick-message tab, which keeps
                    // the dialog open, send its next message without the old reply target.
                    inputEdit.setText("");
                    replyPrefix = "";
                    AnalyticsManager.Ins_Analytics.sendEvent("LBC_SEND_TEXT_MSG");
                    // The admin quick-message tab keeps the dialog open for further sends; every
                    // other mode dismisses after sending.
                    if (easyMsgSelected) {
                        return;
                    }
                    dismiss();
                } else {
                    CustomToast.showMessage("发送内容不能为空喔");
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires before a change when the text already has 36 or more characters, warning
                // the user and moving the cursor to index 35.
                if (s.length() >= 36) {
                    CustomToast.showToast("字数超出限制");
                    inputEdit.setSelection(35);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text to its first 35 characters; a paste that makes 40 characters keeps
                // 35. The nested setText re-enters this watcher with length 35, which skips this
                // branch.
                if (s.length() >= 36) {
                    inputEdit.setText(s.subSequence(0, 35));
                    inputEdit.setSelection(35);
                    CustomToast.showToast("字数超出限制");
                } else if (!StringUtils.isEmpty(replyPrefix) && s.length() < replyPrefix.length()) {
                        replyPrefix = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // SEND clicks confirm and returns false. DONE and the enter case hide the keyboard
                // and click only when text is present, and they consume the action either way.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                    {
                        confirmBtn.performClick();
                    }
                    break;
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                    {
                        if (inputEdit.getText().length() > 0) {
                            CommonUtils.hideSoftInput(getActivity());
                            confirmBtn.performClick();
                        } else {
                            CustomToast.showMessage("发送内容不能为空喔");
                        }
                    }
                    return true;
                    default:
                        break;
                }
                return false;
            }

        });
        inputEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.log("My test", "onKey " + event.getCharacters());
                return false;
            }
        });
        outsideView = (RelativeLayout) rootView.findViewById(R.id.rl_outside_view);
        LinearLayout inputDlgView = (LinearLayout) rootView.findViewById(R.id.rl_inputdlg_view);
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                // Tapping the input while voice or a quick-message list is showing returns to
                // keyboard mode. Save mode is excluded so that typing a new quick message keeps
                // its layout, and focusLocked blocks the switch when set.
                if (!focusLocked && (voiceMode || easyMsgSelected || userEasyMsgTab.isSelected()) && !savingEasyMsg) {
                    showTextInput();
                }
            }
        });
        // 屏蔽底层点击事件
        inputDlgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {}
        });

        // The request is consumed once and voice mode is cleared, so the user tab opens even when
        // voice was the saved mode; the tab's click handler does the rest.
        if(openUserEasyMsg) {
            openUserEasyMsg = false;
            voiceMode = false;
            userEasyMsgTab.performClick();
            return;
        }

        if (!voiceMode) {
            showTextInput();
            AnalyticsManager.Ins_Analytics.sendEvent("event_click_text_input");
            return;
        }
        // Performs the same steps as the voice branch of toggleVoiceInput, used when the stored
        // preference says voice.
        AnalyticsManager.Ins_Analytics.sendEvent("event_click_voice_input");
        SharedPrefsUtil.putBoolean("user_imput_voice", true);
        confirmBtn.setVisibility(View.GONE);
        inputEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        voiceBtn.setImageResource(R.drawable.icon_chat_text_imput);
        showVoiceFragment();
        voiceMode = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // In a DialogFragment, onCreateDialog runs before onCreateView, so voiceMode is loaded
        // before initView reads it.
        voiceMode = SharedPrefsUtil.getBoolean2("user_imput_voice", false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_input_text, null);
        initView();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard and reports the final mode to the listener before the fragment's own
        // dismissal handling.
        CommonUtils.hideSoftInput(getActivity());
        if (listener != null) {
            listener.onInputClosed(voiceMode);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // The window is configured in onStart, once the dialog window exists: bottom-aligned, full
        // width, height fitted to content, transparent background and no dimming behind it.
        window.setWindowAnimations(R.style.BottomIn);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setDimAmount(0f);
        // Touching outside the window cancels the dialog, which leads to onDismiss and the
        // onInputClosed report.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
    }
}
