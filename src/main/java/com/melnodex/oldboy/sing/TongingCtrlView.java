/*
 * A scrolling control panel for recording a song: music and voice volume bars, a pitch bar with
 * step buttons, a mute button, an effect grid, a voice-shift delay readout and an ear-monitor
 * switch. The activity constructor does the full wiring. It inflates the layout and stores
 * activity, songStudio and callback. initViews then binds views, restores saved levels and sends
 * the recording delay to songStudio. release then sets up the ear-monitor switch. The other
 * constructors only inflate, so views stay unbound. Mute keeps the earlier levels in
 * savedVoiceProgress and savedMusicProgress until unmuted.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.gallavia.songstudio.SongStudio;

import com.gallavia.ksing.utils.AudioDelayUtil;
import com.gallavia.ksing.utils.EffectUtils;
import com.gallavia.ksing.utils.EffectUtils.EffectInfo;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.PrefUtil;
import com.melnodex.oldboy.R;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.util.List;

public class TongingCtrlView extends ScrollView implements View.OnClickListener {

	SeekBar musicSeekBar = null, voiceSeekBar;
	private SeekBar extraSeekBar = null;
	boolean echoPlugged;
	boolean echoOn;
	public ToggleButton echoToggle;

	public boolean echoEnabled = false;

	public long totalDelay;
	public long delayTime;
	private final long defaultDelay = 10;

	/**
	 * Each pitch button moves the bar one step through setProgress, which keeps it inside the
	 * bar's range and reports the change to seekListener.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_diao_reduce:
            Logger.log("onClick.btn_diao_reduce");
            pitchSeekBar.setProgress(pitchSeekBar.getProgress() - 1);
            break;
        case R.id.btn_diao_add:
            Logger.log("onClick.btn_diao_add");
            pitchSeekBar.setProgress(pitchSeekBar.getProgress() + 1);
            break;
        case R.id.record_btn_mute:

            // The mute state is the button's selected flag. E.g. voice 70 and music 50 are saved,
            // both bars go to 0, and the next tap puts back 70 and 50.
            if (muteButton != null) {
                if (muteButton.isSelected()) {//点击后取消静音
                    muteButton.setSelected(false);

                    voiceSeekBar.setProgress(savedVoiceProgress);
                    musicSeekBar.setProgress(savedMusicProgress);
                } else {//点击静音，需要先将进度保存，再设为0
                    muteButton.setSelected(true);

                    savedVoiceProgress = voiceSeekBar.getProgress();
                    savedMusicProgress = musicSeekBar.getProgress();
                    voiceSeekBar.setProgress(0);
                    musicSeekBar.setProgress(0);
                }
            }
            break;

        default:
            break;
        }
    }

	public RelativeLayout echoLayout;
    private TextView delayValueText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView delayTitleText;
    private TextView delayUnitText;

    private View echoTipView;
    private TextView echoTipText;

    private int savedVoiceProgress;
    private int savedMusicProgress;

	/**
	 * Only the views change here: the switch is enabled and checked and the tip hidden, while
	 * echoPlugged keeps its value.
	 */
	public void setEchoStatus(){
        if(echoToggle != null) {
            echoToggle.setChecked(true);
            
            echoToggle.setEnabled(true);
            echoTipView.setVisibility(GONE);
            echoTipText.setText("耳机已插入");
        }
    }
	
	View muteButton;
	
	Activity activity;
	SongStudioInterface songStudio;
	EchoCallback callback;

	public TongingCtrlView(Context context) {
		this(context, null);
	}

	public TongingCtrlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TongingCtrlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * Lets the panel query and drive the host's ear monitoring. release reads the plug and echo
	 * states, and refreshStatus asks the host to apply the setting, then refresh.
	 */
	public interface EchoCallback{
        public boolean isEarphonePlugged();

        public boolean isEchoOn();

        public void onEchoPlugChanged(boolean plugged);

        public void applyEchoSetting();

        public void refreshEchoStatus();

        public boolean isLowLatency();
	}
	
	/**
	 * Shows the same texts as setDelayTip gives a zero delay, without calling songStudio.
	 */
	public void setFirstTongingTimeTip(String tip){
	    delayTitleText.setText("人声没有");
        delayValueText.setText("");
        delayUnitText.setText("移动");
    }

	/**
	 * Inflates into this view itself, which lets initViews find the children by id.
	 */
	private void initLayout(){

		LayoutInflater.from(getContext()).inflate(
                R.layout.view_record_tonging_panel, this);
	}
	
	private List<EffectInfo> effectList;
	private UnScrollGridView effectGrid;
	EffectAdapter effectAdapter;
	private SeekBar pitchSeekBar;

	/**
	 * The adapter is built with activity, so this must run inside initViews after the constructor
	 * has stored the fields.
	 */
	private void initEffectGrid() {
		effectList = EffectUtils.getEffectList();
		effectAdapter = new EffectAdapter(activity);
		effectAdapter.setData(effectList);
		effectGrid.setAdapter(effectAdapter);
		effectGrid.setOnItemClickListener(new EffectItemClickListener(this));
	}

	/**
	 * Falls back to index 0 when the grid has no adapter yet.
	 */
	private int getSelectEffectIndex() {
		if (effectAdapter == null) {
			return 0;
		}
		return effectAdapter.getSelectedIndex();
	}

	/**
	 * Marks the index in the grid, then sends the matching effect id to songStudio; an index with
	 * no effect leaves the studio unchanged.
	 */
	private void setSelectEffect(int index) {
		if (effectAdapter != null) {
			effectAdapter.setSelectedIndex(index);
		}
		EffectInfo effectInfo = EffectUtils.getEffect(index);
		if (effectInfo != null) {
			songStudio.setEffectByName(effectInfo.effect.getId());
		}
	}

	/**
	 * Re-sends whatever the grid has selected, which is how an index restored by restoreProgress
	 * reaches the studio.
	 */
	public void applySelectedEffect() {
		this.setSelectEffect(getSelectEffectIndex());
	}
    
    private View delayLayout;
	/**
	 * One listener is shared by the music, voice and pitch bars.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekChangeListener(this);

	private void initViews() {
        echoToggle = (ToggleButton) findViewById(R.id.sb_echo);
        echoLayout = (RelativeLayout) findViewById(R.id.rl_echo);
        effectGrid = (UnScrollGridView) findViewById(R.id.record_effect_gridview);
        muteButton = findViewById(R.id.record_btn_mute);
        muteButton.setOnClickListener(this);
        
        
        delayLayout = findViewById(R.id.btn_tonging_delay_layout);
        echoTipView = findViewById(R.id.iv_view);
        echoTipText = (TextView) findViewById(R.id.tv_tips);
        
        delayLayout.setVisibility(View.GONE);
        findViewById(R.id.tonging_btn_finish).setOnClickListener(this);


        musicSeekBar = (SeekBar) findViewById(R.id.audio_process_music);
        musicSeekBar.setOnSeekBarChangeListener(seekListener);
        voiceSeekBar = (SeekBar) findViewById(R.id.audio_process_rensheng);
        voiceSeekBar.setOnSeekBarChangeListener(seekListener);

        
        pitchSeekBar = (SeekBar) findViewById(R.id.audio_process_key);
        pitchSeekBar.setOnSeekBarChangeListener(seekListener);
        // A stored pitch of -1 or less means none, and a stored value is applied only when the key
        // layout is visible.
        if (SingActivity.progress > -1) {
            View view = findViewById(R.id.audio_process_key_layout);
            if (view.getVisibility() == View.VISIBLE) {
                pitchSeekBar.setProgress(SingActivity.progress);
            }
        }
        findViewById(R.id.btn_diao_reduce).setOnClickListener(this);
        findViewById(R.id.btn_diao_add).setOnClickListener(this);

        initEffectGrid();
        // 恢复上次保存的数据
        Integer[] savedData = AudioDelayUtil.getSavedSettings(activity);
        // The array order is voice, music, effect index, matching restoreProgress. This runs after
        // initEffectGrid so the adapter exists to take the index.
        restoreProgress(savedData[0].intValue(), savedData[1].intValue(), savedData[2].intValue());


        // 按录音类型读取延时，并设置给songstudio
        if (songStudio instanceof SongStudio) {
            // songStudio's type decides which stored delay is read, checked in order: record
            // delay, local-video delay, then the default.
            totalDelay = AudioDelayUtil.getRecordDelay((Context) activity);
        } else if (songStudio instanceof LocalVideoSongStudio) {
            totalDelay = AudioDelayUtil.getLocalVideoDelay(activity);
        } else {
            totalDelay = AudioDelayUtil.getDefaultDelay((Context) activity);
        }
        // A BaseSongStudio also keeps the chosen value in its totalDelayTime field.
        if (songStudio instanceof BaseSongStudio) {
            ((BaseSongStudio) songStudio).totalDelayTime = totalDelay;
        }

        // delayTime starts equal to the total delay and is sent to the studio as its skip time.
        delayTime = totalDelay;

        if (songStudio != null) {
            songStudio.setSkipTime(delayTime);
        }
    }
	

	/**
	 * Sets up the ear-monitor switch. The "record_echo_v2" preference, false by default, is kept
	 * only when a callback exists and reports earphones plugged; otherwise it becomes false.
	 */
	public void release(){
		
		boolean isChecked = PrefUtil.getBoolean(activity, "record_echo_v2", false);
		echoLayout.setVisibility(View.VISIBLE);
		if (callback != null) {
			echoPlugged = callback.isEarphonePlugged();
			echoOn = callback.isEchoOn();
			if (!echoPlugged) {
				isChecked = false;
			}
		} else {
			isChecked = false;
		}
		
		// The listener is attached before setChecked, so restoring a checked state also reaches
		// EchoCheckListener.
		echoToggle.setOnCheckedChangeListener(new EchoCheckListener(this));
		
		// When earphones are not plugged the switch is disabled, but its checked state is left as
		// it was.
		if (echoPlugged) {
			echoTipView.setVisibility(View.GONE);
			echoTipText.setText("耳机已插入");
			echoToggle.setChecked(isChecked);
		} else {
			echoTipView.setVisibility(View.VISIBLE);
			echoTipText.setText("使用耳返功能，请插入有线耳机");
			echoToggle.setEnabled(false);
		}
	}
	
	/**
	 * The earphones were pulled out: ear monitoring is switched off and the tip asks for them.
	 */
	public void onEarphoneUnplugged() {
		echoPlugged = false;
		if (echoToggle != null) {
			echoToggle.setChecked(false);
		}
		showEchoTip();
	}

	/**
	 * The recorder (re)started: it takes the ear-back setting again and the switch follows it.
	 */
	public void refreshStatus() {
		if (callback != null) {
			callback.applyEchoSetting();
			callback.refreshEchoStatus();
		}
	}

	public void showEchoTip() {
		if (echoTipView != null) {
			echoTipView.setVisibility(View.VISIBLE);
			echoToggle.setEnabled(false);
			echoTipText.setText("使用耳返功能，请插入有线耳机");
		}
	}
	
	/**
	 * Order matters here. The fields must be set before initViews, which reads activity and
	 * songStudio, and release needs the views that initViews binds.
	 */
	public TongingCtrlView(Activity activity, SongStudioInterface songStudio, EchoCallback callback) {
		this(activity);
		this.activity = activity;
		this.songStudio = songStudio;
		this.callback = callback;
		initViews();
		
		release();
	}
	
	final void setDelayTip(long delay) {
        if (songStudio != null) {
            // The studio receives the negated delay. A positive delay gets the back-shift title
            // and a negative one the forward-shift title.
            songStudio.setDelay(-delay, false);
       
            if (delay == 0) {
                delayTitleText.setText("人声没有");
                delayValueText.setText("");
                delayUnitText.setText("移动");
            } else {
                String phase;
                long absDlay;
                if (delay > 0) {
                    phase = "人声后移";
                    absDlay = delay;
                } else {
                    phase = "人声前移";
                    absDlay = -delay;
                }
                
                // The value is split into whole seconds and leftover milliseconds. E.g. 2000 shows
                // "2" in seconds, 300 shows "300" in milliseconds, and -1500 shows "1秒500" with
                // the unit still milliseconds.
                int remainVal = (int) (absDlay % 1000); // 毫秒
                int sVal = (int) (absDlay / 1000); // 秒

                String unit = "毫秒";
                String valstr;
                if (sVal > 0) {
                    if (remainVal == 0) {
                        valstr = "" + sVal;
                        unit = "秒";
                    } else {
                        valstr = sVal + "秒" + remainVal;

                    }
                } else {
                    valstr = "" + remainVal;
                }

                delayTitleText.setText(phase);
                delayValueText.setText(valstr);
                delayUnitText.setText(unit);
            }
        }
    }

	
	/**
	 * The effect index only marks the grid here; applySelectedEffect is what sends it to
	 * songStudio.
	 */
	private void restoreProgress(int voice, int music, int extra) {
        voiceSeekBar.setProgress(voice);
        musicSeekBar.setProgress(music);
        if (effectAdapter != null) {
            effectAdapter.setSelectedIndex(extra);
        }
    }
}
