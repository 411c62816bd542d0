/*
 * Edits an ordered list of upload tags shown in a grid, with at most one tag selected at a time.
 * The selection lives in selectedTags and is re-applied on every bind. The list is saved through
 * DataManager after each add, delete and reorder. While collapsed, a list longer than two grid
 * rows shows only spanCount*2 cells, the last being a "more" button that expands it. The first
 * drag turns on edit mode, which reveals delete icons through a payload rebind. spanCount comes
 * from the GridLayoutManager on attach; before that it is 0, so a non-empty collapsed list reports
 * no items.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.ui.base.adapter.RecyclerHolder;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.popup.CenterPopupWindow;
import com.melnodex.oldboy.ui.widget.TagDragCallback;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagEditAdapter extends TagDragCallback.DragBaseAdapter<RecyclerHolder, String> {
	/**
	 * While false, no add cell is counted or typed, so the add footer and its popup cannot be
	 * reached from the grid.
	 */
	public static final boolean CAN_EDIT_TAG = false;

    /**
     * Has the same value as VIEW_TYPE_MORE, so the EXPAND branch of onBindViewHolder is the one
     * that binds the more button.
     */
    private final static int VIEW_TYPE_EXPAND = 1;
    private final static int VIEW_TYPE_MORE = 1;
    private final static int VIEW_TYPE_ADD = 2;
    private final static int VIEW_TYPE_ITEM = 3;
    /**
     * This payload makes the payload bind toggle only the delete icons, not redo a full bind.
     */
    private final static String PAYLOAD_UPDATE_DELETE_VIEW = "payloads_update_delete_view";

    /**
     * The more or add cell that was bound last. It is hidden while a drag is in progress and shown
     * again when the drag ends.
     */
    private View footerView;
    /**
     * The tag view currently drawn as selected, so a new tap can unselect it without a rebind.
     */
    private View selectedView;
    /**
     * A TreeSet, but the constructor, onTagClick and onConfirmTag together keep at most one tag in
     * it.
     */
    private Set<String> selectedTags;
    private CenterPopupWindow tagPopup = null;
    /**
     * changed records whether the current drag moved anything; expanded turns off collapsing;
     * editMode shows the delete icons.
     */
    private boolean changed, expanded, editMode;
    private Activity activity;
    private int spanCount;
    private OnSelectionChangeListener selectionListener;

    public TagEditAdapter(Activity activity, List<String> list, int selectedPos) {
        super(list);
        this.activity = activity;
        this.selectedTags = new TreeSet<>();
        // An out-of-range selectedPos, such as -1, starts with no selection.
        if (selectedPos >= 0 && selectedPos < list.size()) {
            selectedTags.add(list.get(selectedPos));
        }
        expanded = false;
        editMode = false;
        changed = false;
    }

    private void showAddTagPopup() {
        tagPopup = new CenterPopupWindow.Builder(activity).build();
        View contentView = View.inflate(activity, R.layout.popup_upload_tag, null);
        // The content is seven ninths of DeviceInfo.WIDTH wide; for example, 840 when WIDTH is
        // 1080.
        contentView.setLayoutParams(new ViewGroup.LayoutParams((int) (DeviceInfo.WIDTH * 7.0f / 9), ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText nameEt = (EditText) contentView.findViewById(R.id.tag_et);

        contentView.findViewById(R.id.confirm_tv).setOnClickListener(v -> onConfirmTag(nameEt, v));
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(v -> onCancelTag(v));
        tagPopup.setContentView(contentView);
        tagPopup.setOnDismissListener(() -> onPopupDismissed());
        tagPopup.showPopup();
        // Focus and the keyboard request run 50 ms later on the main looper, after showPopup has
        // returned.
        showKeyboard(nameEt, activity);
    }

    private void showDeleteTagDialog(int position) {
        // A position at or past the end, such as one from a stale holder, shows no dialog.
        if (dataList == null || dataList.size() <= position) {
            return;
        }

        new CommonDialog.Builder(activity)
                .setMessage("确定删除标签\"" + dataList.get(position) + "\"么？")
                .setPositiveButton("确定", dialog -> removeTag(position, dialog))
                .setNegativeButton("取消", null)
                .show();
    }

    private static void showKeyboard(final EditText et, final Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (activity == null) {
                return;
            }
            if (et != null) {
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
            }
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(et, 0);
            }
        }, 50);
    }

    private void saveTags() {
        DataManager.setUploadTags(dataList);
    }

    /**
     * Refreshes the whole grid only on a real change, because expanding changes both the item
     * count and the type of the last cell.
     */
    private void setExpanded(boolean isExpanded) {
        if (expanded == isExpanded) {
            return;
        }
        expanded = isExpanded;
        notifyDataSetChanged();
    }

    private static void hideKeyboard(final Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (activity == null) {
                return;
            }
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // Any exception thrown while hiding the keyboard is swallowed.
                try {
                    if (inputManager.isActive()) {
                        if (activity.getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 50);
    }

    /**
     * With spanCount 4, nine tags give true (9 > 8) and eight give false. Once expanded, the
     * result is false.
     */
    private boolean shouldShowMoreButton() {
        if (expanded) {
            return false;
        }

        if (dataList.size() > spanCount * 2) {
            return true;
        }
        return false;
    }

    private void onDeleteItemClick(@NonNull RecyclerHolder holder, View view) {
        showDeleteTagDialog(holder.getLayoutPosition());
    }

    private void onMoreClick(View view) {
        hideKeyboard(activity);
        setExpanded(true);
    }

    private void onAddClick(View view) {
        hideKeyboard(activity);
        showAddTagPopup();
    }

    private void onTagClick(String tag, View view) {
        // Tapping the selected tag again keeps it selected, so a tap cannot clear the selection.
        if (view.isSelected()) {
            return;
        }

        // The previous view is unselected and the set is cleared before the new tag goes in, so
        // only one tag stays selected.
        if (selectedView != null) {
                selectedView.setSelected(false);
        }
        view.setSelected(true);
        selectedView = view;
        selectedTags.clear();
        selectedTags.add(tag);

        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    private void onDeleteViewClick(@NonNull RecyclerHolder holder, View view) {
        showDeleteTagDialog(holder.getLayoutPosition());
    }

    private void onConfirmTag(EditText et, View v) {
        String name = et.getText().toString();
        // Checks run on the trimmed text in this order: blank, contains "|", then equal to an
        // existing trimmed tag. Each failure shows a toast and leaves the popup open.
        if (name.trim().length() == 0) {
            CustomToast.show("您还没有输入标签哦");
            return;
        }

        if (name.trim().contains("|")) {
            CustomToast.show("标签不能包含\"|\"哦");
            return;
        }

        for (String tagName : dataList) {
            if (tagName.trim().equals(name.trim())) {
                CustomToast.show("该标签已经存在");
                return;
            }
        }

        // The new tag goes first, stored trimmed, and the list is saved before the grid is
        // notified.
        dataList.add(0, name.trim());
        saveTags();

        // The new tag becomes the selection only when nothing is selected yet.
        if (selectedTags.size() < 1) {
            selectedTags.add(dataList.get(0));
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }

        notifyItemInserted(0);
        // The payload bind ignores this payload, so every row is marked changed without being
        // rebound.
        notifyItemRangeChanged(0, getItemCount(), "payloads_update_decoration");
        // Dismissing also fires onPopupDismissed, which hides the keyboard.
        tagPopup.dismiss();
        tagPopup = null;
    }

    private void onCancelTag(View v) {
        tagPopup.dismiss();
        tagPopup = null;
    }

    private void onPopupDismissed() {
        hideKeyboard(activity);
    }

    private void removeTag(int position, CommonDialog dialog) {
        // Reads the tag before it leaves the list, and reports a lost selection to the listener.
        if (selectedTags != null && selectedTags.contains(dataList.get(position))) {
            selectedTags.remove(dataList.get(position));
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }

        // Collapsed state is read before removal, because in that state the count is fixed at
        // spanCount*2 and the cells shift, so a single removal notice would not match. For
        // example, with spanCount 4 and nine tags, removing one leaves eight tags and no more
        // button, so the whole grid refreshes.
        boolean collapsed = shouldShowMoreButton();
        dataList.remove(position);
        saveTags();
        if (collapsed) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
        dialog.dismiss();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, final int position) {
        // Footer cells only get a click handler. Either footer becomes footerView so that drags
        // can hide it.
        if (getItemViewType(position) == VIEW_TYPE_EXPAND) {
            holder.setOnClickListener(R.id.more_tv, v -> onMoreClick(v));
            footerView = holder.getConvertView();

        } else if (getItemViewType(position) == VIEW_TYPE_ADD) {
            holder.setOnClickListener(R.id.add_tv, v -> onAddClick(v));
            footerView = holder.getConvertView();

        } else {
            final String tag = dataList.get(position);
            holder.setText(R.id.name_tv, tag)
                    .setOnClickListener(R.id.name_tv, v -> onTagClick(tag, v));
            View tagView = holder.getView(R.id.name_tv);
            // Views are recycled, so the selection is re-applied from selectedTags on every bind
            // and selectedView is pointed at the fresh view.
            if (selectedTags.contains(tag)) {
                tagView.setSelected(true);
                selectedView = tagView;
            } else {
                tagView.setSelected(false);
            }

            if (editMode) {
                holder.setVisible(R.id.delete_iv, true);
                holder.setOnClickListener(R.id.delete_iv, v -> onDeleteViewClick(holder, v));
            } else {
                holder.setVisible(R.id.delete_iv, false);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. Empty or unknown payloads fall through to super for a
        // normal bind.
        if (payloads.size() > 0 && payloads.get(0) != null) {
            if (payloads.get(0).toString().equalsIgnoreCase("payloads_update_decoration")) {
                return;
            } else if (payloads.get(0).toString().equalsIgnoreCase(PAYLOAD_UPDATE_DELETE_VIEW)) {
                // Footers ignore the delete payload; only tag cells toggle their delete icon.
                if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                    if (editMode) {
                        holder.setVisible(R.id.delete_iv, true);
                        holder.setOnClickListener(R.id.delete_iv, v -> onDeleteItemClick(holder, v));
                    } else {
                        holder.setVisible(R.id.delete_iv, false);
                    }
                }
                return;
            }
        }

        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MORE) {
            return RecyclerHolder.create(activity, parent, R.layout.item_upload_tag_more);
        } else if (viewType == VIEW_TYPE_ADD) {
            return RecyclerHolder.create(activity, parent, R.layout.item_upload_tag_add);
        } else {
            return RecyclerHolder.create(activity, parent, R.layout.item_upload_tag);
        }
    }

	public void setSelectionListener(OnSelectionChangeListener listener) {
		selectionListener = listener;
	}

	public void dismissTagPopup() {
		// Dismisses and releases the popup only while it is showing. Dismissing also hides the
		// keyboard through onPopupDismissed.
		if (tagPopup != null && tagPopup.isShowing()) {
			tagPopup.dismiss();
			this.tagPopup = null;
		}
	}

	public void exitEditMode() {
		// Does nothing outside edit mode. Otherwise it hides every delete icon through the payload
		// rebind.
		if (!editMode) {
			return;
		}
		editMode = false;
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_DELETE_VIEW);
	}

	public Set<String> getSelectedTags() {
		// Returns the adapter's own set, not a copy, so callers see later selection changes.
		return selectedTags;
	}

	@Override
	public int getItemCount() {
		// When collapsed, the count is exactly spanCount*2 cells with the more button last.
		// Otherwise it is one cell per tag, plus an add cell only if CAN_EDIT_TAG is true.
		if (shouldShowMoreButton()) {
			return spanCount * 2;
		} else {
			return dataList.size() + (CAN_EDIT_TAG ? 1 : 0);
		}
	}

	@Override
	public int getItemViewType(int position) {
        // Only the last cell can be a footer. With no more button and CAN_EDIT_TAG false, the last
        // cell is an ordinary tag.
        if (position == getItemCount() - 1) {
            if (shouldShowMoreButton()) {
                return VIEW_TYPE_MORE;
            } else if (CAN_EDIT_TAG) {
                return VIEW_TYPE_ADD;
            }
        }
		return VIEW_TYPE_ITEM;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Other layout managers leave spanCount unchanged.
		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		}
	}

	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder holder) {
		super.onItemDragEnd(holder);
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}

		holder.itemView.setPressed(false);
		// Saves only if onItemDragMoving let at least one move through since the drag began.
		if (changed) {
			saveTags();
		}
	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
		int itemCount = getItemCount();
		int position = holder.getLayoutPosition();
		int lastPosition = itemCount - 1;
		// the last item can neither be dragged nor be a drop target
		if (position == lastPosition ||
                target.getLayoutPosition() == lastPosition) {
			return;
		}
		// Set before delegating, so a drag that moves even once gets saved at drag end.
		changed = true;
		super.onItemDragMoving(holder, target);
	}

	@Override
	public void onItemDragStart(RecyclerView.ViewHolder holder) {
		super.onItemDragStart(holder);
		// Reset for each drag, so onItemDragEnd saves only when a move happened after this point.
		changed = false;
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}

		holder.itemView.setPressed(true);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 15 ms when the vibrator service is present.
			vibrator.vibrate(15);
		}

		// The first drag turns on edit mode and rebinds only the delete icons through the payload.
		// Later drags only hide the footer and vibrate.
		if (editMode) {
			return;
		}

        editMode = true;
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_DELETE_VIEW);
    }

    /**
     * Called each time the selected tag is replaced, added or removed.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }
}
