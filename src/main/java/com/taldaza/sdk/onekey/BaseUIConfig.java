/*
 * Subclasses share two helpers: updateScreenSize turns the current screen size into dp oriented
 * for the page, and initSwitchView builds a text view for the page. Callers obtain a config
 * through init and then call configAuthPage, which a subclass implements using the context and
 * auth helper stored by the constructor. mScreenWidthDp and mScreenHeightDp are 0 until
 * updateScreenSize has run, so any layout computed from them needs that call first.
 */
package com.taldaza.sdk.onekey;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.sdk.utils.AppUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the auth page layouts. A subclass registers its custom views and page config with the
 * auth helper in configAuthPage, which runs on every login.
 */
public abstract class BaseUIConfig {

	protected Context mContext;
	protected PhoneNumberAuthHelper mAuthHelper;
	// Screen size in dp as the auth page will see it, filled by updateScreenSize.
	protected int mScreenWidthDp;
	protected int mScreenHeightDp;

	/**
	 * Only the full-screen portrait page with the privacy dialog exists, so it is always the one
	 * returned.
	 */
	public static BaseUIConfig init(Context context, PhoneNumberAuthHelper authHelper) {
		return new FullPortPrivacyViewConfig(context, authHelper);
	}

	public BaseUIConfig(Context context, PhoneNumberAuthHelper authHelper) {
		mContext = context;
		mAuthHelper = authHelper;
	}

	/**
	 * Fills mScreenWidthDp and mScreenHeightDp for a page shown with the given ActivityInfo
	 * orientation: portrait ones give the shorter side as width, landscape ones the longer side.
	 * Any other orientation (e.g. SCREEN_ORIENTATION_BEHIND) keeps the screen as it is now.
	 */
	protected void updateScreenSize(int orientation) {
		// Both sides are measured as the screen is now, which may be the other way round from the
		// page's orientation; the switch below reorders them.
		int widthDp = AppUtils.px2dp(mContext, AppUtils.getPhoneWidthPixels(mContext));
		int heightDp = AppUtils.px2dp(mContext, AppUtils.getPhoneHeightPixels(mContext));
		switch (orientation) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
				// E.g. if the dp sizes come out as 780 wide and 360 high while the screen is
				// landscape, a portrait page gets 360 by 780.
				mScreenWidthDp = Math.min(widthDp, heightDp);
				mScreenHeightDp = Math.max(widthDp, heightDp);
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
				// The same 780 and 360 give a landscape page 780 by 360, whichever way the screen
				// is held now.
				mScreenWidthDp = Math.max(widthDp, heightDp);
				mScreenHeightDp = Math.min(widthDp, heightDp);
				break;
			default:
				mScreenWidthDp = widthDp;
				mScreenHeightDp = heightDp;
				break;
		}
	}

	/**
	 * The "switch to another way" text, centred and placed marginTopDp dp below the top of its
	 * parent.
	 */
	protected View initSwitchView(int marginTopDp) {
		TextView textView = new TextView(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margin is given in dp and converted to pixels, so the gap scales with screen
		// density.
		layoutParams.setMargins(0, AppUtils.dp2px(mContext, marginTopDp), 0, 0);
		// This rule and the top margin take effect only when the view is added to a
		// RelativeLayout.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		textView.setText("切换到其他方式");
		textView.setTextColor(Color.GRAY);
		// Centres the text inside the view; the view itself is centred by the layout rule.
		textView.setGravity(Gravity.CENTER);
		// SP units make the 14 follow the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		textView.setLayoutParams(layoutParams);
		return textView;
	}

	public abstract void configAuthPage();
}
