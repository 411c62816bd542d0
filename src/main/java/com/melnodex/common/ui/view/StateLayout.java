/*
 * A FrameLayout that shows at most one of its content, loading, empty or failed views, according
 * to the current page state. The first child declared in XML becomes the content view and is
 * hidden once inflated. The other three views are either supplied through setters or inflated
 * lazily from layout resources, which XML attributes can override, the first time their state is
 * entered. setPageState is the one place that changes visibility. On each entry into the failed
 * state, the failed view's text is rewritten based on network availability.
 */
package com.melnodex.common.ui.view;

import static com.melnodex.common.ui.view.PageState.PAGE_STATE_EMPTY;
import static com.melnodex.common.ui.view.PageState.PAGE_STATE_FAILED;
import static com.melnodex.common.ui.view.PageState.PAGE_STATE_IDLE;
import static com.melnodex.common.ui.view.PageState.PAGE_STATE_LOADED;
import static com.melnodex.common.ui.view.PageState.PAGE_STATE_LOADING;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.componentbase.R;

/**
 * 加载状态
 *
 */
public class StateLayout extends FrameLayout
{
	/**
	 * Starts as IDLE, so a first call that also asks for IDLE returns early.
	 */
	@PageState.PageStateDef
	private int pageState = PAGE_STATE_IDLE;
	
	/** 布局引用 **/
	private View emptyView = null;
	private View failedView = null;
	private View loadingView = null;
	/**
	 * Taken from the first XML child in onFinishInflate; children added later are never treated as
	 * content.
	 */
	private View contentView = null;
	
	/** 布局资源引用 **/
	@LayoutRes
	private int emptyLayoutRes;
	@LayoutRes
	private int failedLayoutRes;
	@LayoutRes
	private int loadingLayoutRes;
	
	/** 辅助信息 **/
	private String failedText;
	
	private LayoutInflater inflater;
	/**
	 * Read only when a failed view is bound, so it must be set before the failed view is set or
	 * first shown.
	 */
	private View.OnClickListener failedClickListener;
	
	/**
	 * Looked up inside the failed view. They stay null if its layout lacks these ids, and the
	 * failed text is then never updated.
	 */
	private ImageView failedImageView;
	private TextView failedTextView;
	
	public StateLayout(@NonNull Context context)
	{
		this(context, null);
	}

	public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}
	
	/**
	 * Inflates with this layout as parent but not attached, so FrameLayout params from the XML
	 * apply, then adds the view. On failure it returns null; the caller's field stays null, so the
	 * next entry into that state tries again.
	 */
	private View inflateStateView(@LayoutRes int res)
	{
		View view = null;
		try
		{
			view = inflater.inflate(res, this, false);
			if(view != null)
				addView(view);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}
	
	private void initAttributes(Context context, AttributeSet attrs)
	{
		this.inflater = LayoutInflater.from(context);
		
		// Without these attributes, the library's default empty, failed and loading layouts are
		// used.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StateLayout);
		if (ta != null)
		{
			emptyLayoutRes = ta.getResourceId(R.styleable.StateLayout_state_layout_empty, R.layout.empty_default);
			failedLayoutRes = ta.getResourceId(R.styleable.StateLayout_state_layout_failed, R.layout.failed_default);
			loadingLayoutRes = ta.getResourceId(R.styleable.StateLayout_state_layout_loading, R.layout.loading_default);
			ta.recycle();
		}
	}
	
	private void bindFailedViews()
	{
		if(failedView != null)
		{
			failedImageView = (ImageView)failedView.findViewById(R.id.pic_iv);
			failedTextView = (TextView)failedView.findViewById(R.id.text_tv);
			failedView.setOnClickListener(failedClickListener);
		}
	}
	
	private void updateFailedView()
	{
		if(failedImageView != null && failedTextView != null)
		{
			// With no network, the no-network message replaces any custom failed text. Otherwise a
			// non-empty custom text wins over the default failure message. Both cases use the same
			// icon.
			if(!NetworkUtils.isNetworkAvailable(getContext()))
			{
				failedTextView.setText(R.string.common_load_list_no_network);
				failedImageView.setImageResource(R.drawable.icon_load_failed);
			}
			else
			{
				if (!TextUtils.isEmpty(failedText))
					failedTextView.setText(failedText);
				else
					failedTextView.setText(R.string.common_load_list_failed);
				failedImageView.setImageResource(R.drawable.icon_load_failed);
			}
		}
	}

	public void showContent()
	{
		setPageState(PAGE_STATE_LOADED);
	}

	public void showEmpty()
	{
		setPageState(PAGE_STATE_EMPTY);
	}

	public void showFailed()
	{
		setPageState(PAGE_STATE_FAILED);
	}
	
	public void showLoading()
	{
		setPageState(PAGE_STATE_LOADING);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content stays hidden until showContent, matching the initial IDLE state.
		if(getChildCount() > 0)
		{
			contentView = getChildAt(0);
			if(contentView != null)
				contentView.setVisibility(View.GONE);
		}
	}
	
	public void setEmptyView(View view)
	{
		// Passing null or the current view does nothing; a previous view is removed first. The new
		// view keeps its own visibility until the next state change, because setPageState skips
		// repeated states. The loading and failed setters below follow the same rules.
		if(view != null && view != emptyView)
		{
			if(emptyView != null && emptyView.getParent() != null)
				removeView(emptyView);
			
			emptyView = view;
			addView(emptyView);
		}
	}
	
	public void setFailedText(String failedText)
	{
		this.failedText = failedText;
	}
	
	public void setFailedView(View view)
	{
		if(view != null && view != failedView)
		{
			if(failedView != null && failedView.getParent() != null)
				removeView(failedView);
			
			failedView = view;
			addView(failedView);
			// Rebinds the image, the text and the click listener for the new failed view.
			bindFailedViews();
		}
	}
	
	public void setLoadingView(View view)
	{
		if(view != null && view != loadingView)
		{
			if(loadingView != null && loadingView.getParent() != null)
				removeView(loadingView);
			
			loadingView = view;
			addView(loadingView);
		}
	}
	
	public void setOnFailedClickListener(View.OnClickListener l)
	{
		failedClickListener = l;
	}
	
	public void setPageState(@PageState.PageStateDef int newState)
	{
		// A repeated state does nothing, so calling showFailed twice does not recheck the network.
		if(pageState == newState)
		{
			return;
		}
		pageState = newState;
		
		// Each view is visible only in its own state; in IDLE all of them are hidden.
		if(contentView != null)
			contentView.setVisibility(newState == PAGE_STATE_LOADED ? View.VISIBLE : View.GONE);
		
		// Each state view is inflated on first need and kept for later switches.
		if(pageState == PAGE_STATE_EMPTY && emptyView == null)
			emptyView = inflateStateView(emptyLayoutRes);
		if(emptyView != null)
			emptyView.setVisibility(newState == PAGE_STATE_EMPTY ? View.VISIBLE : View.GONE);
		
		if(pageState == PAGE_STATE_FAILED && failedView == null)
		{
			failedView = inflateStateView(failedLayoutRes);
			bindFailedViews();
		}
		if(failedView != null)
		{
			failedView.setVisibility(newState == PAGE_STATE_FAILED ? View.VISIBLE : View.GONE);
			if(newState == PAGE_STATE_FAILED)
			{
				updateFailedView();
			}
		}
		
		if(pageState == PAGE_STATE_LOADING && loadingView == null)
			loadingView = inflateStateView(loadingLayoutRes);
		if(loadingView != null)
			loadingView.setVisibility(newState == PAGE_STATE_LOADING ? View.VISIBLE : View.GONE);
	}
}
