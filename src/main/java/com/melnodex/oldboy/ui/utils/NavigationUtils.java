/*
 * Fragments are added to an activity's container and back stack while a static mirror of (tag,
 * fragment) pairs is kept alongside: mainStack for MainActivity and subStack for any other
 * activity. Each add commits a transaction with addToBackStack and pushes one pair. Each pop
 * through popBackStackEntry removes the newest back stack entry and then one pair via
 * popFragments. getTopFragment and handleBack read only the mirror, so the two stay in step only
 * if every add and pop goes through these methods.
 */
package com.melnodex.oldboy.ui.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;
import com.melnodex.oldboy.ui.view.user.UserLoginFrg;
import com.melnodex.common.util.StringUtils;

import java.util.Stack;

/*
 * 管理主页面和二级页面的fragment堆栈
 */
public class NavigationUtils {
	static final String FRAGMENT_TAG = "FragmentControl";
	public static final String MAIN_FRAGMENT = "TabFragment";
	/**
	 * mainStack exists from class load and is never null; subStack is created on the first
	 * addFragmentToManager call and set back to null once popFragments leaves it empty, so readers
	 * must check it for null.
	 */
	static Stack<Pair<String, Fragment>> mainStack = new Stack<>();
	static Stack<Pair<String, Fragment>> subStack;

	public static boolean popToRoot(FragmentActivity act) {
		// Popping with a null name and the inclusive flag removes every back stack entry, so the
		// main mirror is cleared to match; subStack is left as it is.
		act.getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		clearMainStack();

		return true;

	}

	public static Fragment findFragmentByTag(String tag) {
		if (StringUtils.isEmpty(tag)) {
			return null;
		}
		int idx = -1;
		// The search runs from the bottom, so when tags repeat, as with the fixed "aa" of
		// addMainFragment, the oldest matching entry wins.
		for (int i = 0; i < mainStack.size(); i++) {
			Pair<String, Fragment> item = mainStack.get(i);
			if (item.first.equals(tag)) {
				idx = i;
				break;
			}
		}

		if (idx >= 0) {
			return mainStack.get(idx).second;
		} else {
			return null;
		}
	}

	public static Fragment getTopFragment(FragmentActivity act) {
		Stack<Pair<String, Fragment>> stack;
		// Any activity other than MainActivity reads subStack, which may be null, and then gets
		// null.
		if (act instanceof MainActivity) {
			stack = mainStack;
		} else {
			stack = subStack;
		}
		if (stack != null && stack.size() > 0) {
			return stack.get(stack.size() - 1).second;
		}
		return null;
	}

	public static String getTopFragmentTag() {
		if(mainStack.size()>0){
			return mainStack.get(mainStack.size()-1).first;
		}else{
			return MAIN_FRAGMENT;
		}
	}

	public static final void addMainFragment(int containerViewId,
											 Fragment fragment) {
		// The entry lands on mainStack, always under the fixed tag "aa".
		FragmentTransaction transaction = MainActivity.Instance
				.getSupportFragmentManager().beginTransaction();
		transaction.add(containerViewId, fragment, "aa");
		// The hidden entry is the second from the top before the push: with [A, B, C] and a new D,
		// B is hidden, C stays shown, and the stack becomes [A, B, C, D].
		if (mainStack.size() > 1) {
			transaction
					.hide(mainStack.get(mainStack.size() - 2).second);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.addToBackStack("aa");
		// The pair is pushed before commitAllowingStateLoss, which only schedules the transaction,
		// so the mirror already shows the fragment when this method returns.
		pushMainStack(fragment, "aa");
		transaction.commitAllowingStateLoss();
	}

	public static final void addFragment(FragmentActivity activity,
			int containerViewId, Fragment fragment,
			String fagmentTag) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		addFragmentToManager(fragmentManager, containerViewId, fragment,
				fagmentTag);
	}

	public static final void addFragmentToManager(
			FragmentManager fragmentManager, int containerViewId,
			Fragment fragment, String fagmentTag) {
		// Create the transaction
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(containerViewId, fragment, fagmentTag);
		if (subStack == null) {
			subStack = new Stack<>();
		}

		if (subStack.size() > 1) {
			transaction
					.hide(subStack.get(subStack.size() - 2).second);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.addToBackStack(fagmentTag);

		pushStack(fragment, fagmentTag, subStack);

		// Commit the transaction
		transaction.commitAllowingStateLoss();
	}

	/*
	 * 处理返回事件：未登录时由登录页自行处理，否则弹出顶部的fragment
	 */
	public static final boolean handleBack(FragmentActivity activity) {

		FragmentManager fragmentManager = activity
				.getSupportFragmentManager();
		Fragment fragment = getTopFragment((FragmentActivity) activity);

		if (fragment instanceof UserLoginFrg
				&& !UserManager.getInstance().isLoggedIn()) {

			final UserLoginFrg frg = (UserLoginFrg) fragment;

			// While the login fragment is on top and the user is not logged in, back either pops
			// it once it reports isExited, after logging a back event, or is handed to the
			// fragment, which counts as handled.
			if (frg.isExited()) {
				AnalyticsManager.Ins_Analytics.sendEvent(
						"login_page_event",
						"back");
				return popBackStackEntry(activity, fragmentManager, 0);
			} else {
				frg.handleBackPressed();
			}
			return true;
		} else {
			return popBackStackEntry(activity, fragmentManager, 0);
		}
	}

	public static final boolean popBackStackEntry(FragmentActivity act,
			FragmentManager fragmentManager, int n) {
		try {
			// With n of 0 any back stack entry suffices; the newest entry is popped by its id,
			// inclusive, and exactly one mirror entry follows. False means nothing was popped or
			// something in the pop threw, with the error logged.
			if (fragmentManager.getBackStackEntryCount() > n) {
				fragmentManager
						.popBackStack(fragmentManager.getBackStackEntryAt(
								fragmentManager.getBackStackEntryCount() - 1)
								.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// 弹出堆栈中的一个元件
				popFragments(1, act);
				return true;
			}
		} catch (Throwable e) {
			AppLog.e("NavigationUtil", e);
		}
		return false;
	}

	static void clearMainStack() {
		mainStack.clear();
	}

	static void popMainFragments(int n) {
		for (int i = 0; i < n; i++) {
			if (mainStack.size() > 0) {
				Logger.debug(FRAGMENT_TAG,
						"pop fragment:" + mainStack.pop().first);
			} else {
				Logger.error(FRAGMENT_TAG, "pop fragment error");
			}

		}
	}

	static void popFragments(int n, FragmentActivity activity) {
		boolean isMain = activity instanceof MainActivity;
		Stack<Pair<String, Fragment>> stack = isMain ? mainStack
				: subStack;
		for (int i = 0; i < n; i++) {
			if (stack.size() > 0) {
				Logger.debug(FRAGMENT_TAG,
						"pop fragment:" + stack.pop().first);
			} else {
				Logger.error(FRAGMENT_TAG, "pop fragment error");
			}
		}
		// When the main mirror empties and MainActivity's current fragment is MineHomeFrg, the
		// status bar takes the mine_top_bg color and dark icons through the light status bar flag.
		if (isMain && stack.size() == 0) {
			MainActivity  mainActivity = (MainActivity) activity;
			if (mainActivity.controllerBinder.getCurrentFragment()
					instanceof MineHomeFrg) {
				StatusBarUtils.setStatusBarColor(activity,
						activity.getResources()
								.getColor(R.color.mine_top_bg), 0);
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
		// This runs for either activity, so subStack is dropped whenever it is empty.
		if (subStack != null && subStack.size() == 0) {
			subStack = null;
		}
	}

	static void pushMainStack(Fragment frg, String fragmentTag) {
		Pair<String, Fragment> pair = new Pair<>(fragmentTag, frg);
		mainStack.push(pair);
	}

	static void pushStack(Fragment frg, String fragmentTag,
			Stack<Pair<String, Fragment>> stack) {
		Pair<String, Fragment> pair = new Pair<>(fragmentTag, frg);
		stack.push(pair);
	}

	public static void notifyFragmentChanged(FragmentActivity act, int n,
			String fragmentTag) {
		// 空实现
	}

	enum FragType {
		Type_Main_Flag, Type_Sub_Flag, Type_Content_Flag
	}

	private static boolean addFragmentInternal(Fragment f, String tag,
			FragType type, int animin) {
		final FragmentManager fragmentManager = MainActivity.Instance
				.getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// A nonzero animin sets only the enter animation; 0 for exit means none.
		if (animin != 0) {
			transaction.setCustomAnimations(animin, 0);
		}
		// Every fragment goes into R.id.app_child_layout of MainActivity.Instance and onto
		// mainStack, with the same second-from-top hiding as addMainFragment.
		transaction.add(R.id.app_child_layout, f, tag);
		if (mainStack.size() > 1) {
			transaction
					.hide(mainStack.get(mainStack.size() - 2).second);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

		transaction.addToBackStack(tag);
		pushMainStack(f, tag);

		transaction.commitAllowingStateLoss();
		return true;
	}

	public static boolean showMainFragment(Fragment f, String tag) {
		return showMainFragmentWithAnim(f, tag, 0);
	}

	public static boolean showMainFragmentWithAnim(Fragment f, String tag,
			int animId) {
		try {
			// Any Throwable, including the one from a null MainActivity.Instance, is logged and
			// reported as false.
			return addFragmentInternal(f, tag,
					NavigationUtils.FragType.Type_Main_Flag, animId);
		} catch (Throwable e) {
			AppLog.d("FragmentControl", "show main fragement error");
			return false;
		}
	}

	public static boolean showSubFragment(Fragment f, String tag) {
		try {
			// Only Exception is caught here, so an Error still reaches the caller.
			return addFragmentInternal(f, tag,
					NavigationUtils.FragType.Type_Sub_Flag, 0);
		} catch (Exception e) {
			AppLog.d("FragmentControl", "show sub fragement error");
			return false;
		}
	}
}
