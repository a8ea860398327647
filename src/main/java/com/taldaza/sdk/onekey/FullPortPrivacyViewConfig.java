/*
 * Configures the phone-number auth page and its privacy-consent popup in a full-screen portrait
 * style, using the PhoneNumberAuthHelper held by the base class. configAuthPage does the work in a
 * fixed order. It installs a click listener that logs page events and closes the page on back
 * actions, then clears earlier custom view registrations. It next registers a switch view on the
 * page and a cancel button on the popup, then picks an orientation, calls updateScreenSize and
 * builds the full UI config. The popup size is computed from mScreenWidthDp and mScreenHeightDp
 * after updateScreenSize has run.
 */
package com.taldaza.sdk.onekey;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.sdk.R;
import com.taldaza.sdk.utils.AppUtils;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FullPortPrivacyViewConfig extends BaseUIConfig {

	private final String TAG = "全屏竖屏弹窗样式";
	public FullPortPrivacyViewConfig(Context context, PhoneNumberAuthHelper authHelper) {
		super(context, authHelper);

	}

	@Override
	public void configAuthPage() {
		// The payload is parsed before the switch on the code: an empty payload leaves jsonObject
		// null, while malformed JSON gives an empty object, so optBoolean and optString fall back
		// to false and empty strings. Codes 700000, 700010 and 700011 close the page; every other
		// handled code only logs.
		mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
			@Override
			public void onClick(String code, Context context, String jsonObj) {
				JSONObject jsonObject;
				try {
					if (!TextUtils.isEmpty(jsonObj)) {
						jsonObject = new JSONObject(jsonObj);
					} else {
						jsonObject = null;
					}
				} catch (JSONException e) {
					jsonObject = new JSONObject();
				}
				switch (code) {
					// 点击了授权页系统默认的返回按钮
					case "700000":
						Log.e(TAG, "点击了授权页默认返回按钮");
						mAuthHelper.quitLoginPage();
						break;
					// 点击了授权页默认"切换其他登录方式"按钮
					case "700001":
						Log.e(TAG, "点击了授权页默认切换其他登录方式");
						break;
					// 点击了一键登录按钮
					case "700002":
						boolean isChecked = jsonObject.optBoolean("isChecked");
						break;
					// checkbox状态改变
					case "700003":
						Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
						break;
					// 点击了协议
					case "700004":
						Log.e(TAG, "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
						break;
					// 点击一键登录按钮拉起了协议二次弹窗
					case "700006":
						Log.e(TAG, "点击授权页一键登录按钮拉起了授权页协议二次弹窗");
						break;
					// 协议二次弹窗关闭
					case "700007":
						Log.e(TAG, "授权页协议二次弹窗已关闭");
						break;
					// 协议二次弹窗点击同意并继续
					case "700008":
						Log.e(TAG, "授权页协议二次弹窗点击同意并继续");
						break;
					// 点击授权页协议二次弹窗协议
					case "700009":
						Log.e(TAG, "点击授权页协议二次弹窗协议");
						break;
					// 点击了授权页左上角返回按钮
					case "700010":
						Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
						mAuthHelper.quitLoginPage();
						break;
					// 点击了授权页系统默认物理返回按钮
					case "700011":
						Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
						mAuthHelper.quitLoginPage();
						break;
					default:
						break;
				}
			}
		});

		// Views and XML layouts registered for both the page and the popup are cleared before this
		// style adds its own, so registrations from an earlier configuration are not kept
		// alongside them.
		mAuthHelper.removeAuthRegisterXmlConfig();
		mAuthHelper.removeAuthRegisterViewConfig();
		mAuthHelper.removePrivacyAuthRegisterViewConfig();
		mAuthHelper.removePrivacyRegisterXmlConfig();


		// The switch_msg view comes from the base class's initSwitchView(350); tapping it closes
		// the whole login page, not just the popup.
		mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
				.setView(initSwitchView(350))
				.setRootViewId(0)
				.setCustomInterface(new CustomInterface() {
					@Override
					public void onClick(Context context) {
						mAuthHelper.quitLoginPage();
					}
				})
				.build());

		// The cancel button sits 84 dp from the popup's top, the same number passed to
		// setPrivacyAlertBtnOffsetY below. Tapping it closes only the privacy popup through
		// quitPrivacyPage and leaves the login page open.
		mAuthHelper.addPrivacyAuthRegistViewConfig("cancel_dialog", new AuthRegisterViewConfig.Builder()
				.setView(initCancelView(84))
				.setRootViewId(2)
				.setCustomInterface(new CustomInterface() {
					@Override
					public void onClick(Context context) {
						mAuthHelper.quitPrivacyPage();
					}
				})
				.build());

		//全屏竖屏
		int screenOrientation;
		// Only API level 26 exactly gets SCREEN_ORIENTATION_BEHIND, which follows the activity
		// beneath. Every other level gets sensor portrait, which allows either portrait direction.
		// The chosen value goes both to updateScreenSize and to setScreenOrientation below.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
		} else {
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		updateScreenSize(screenOrientation);

		//授权页配置
		int privateAlertHeightDp = (int) (mScreenHeightDp / 2f);
		int privateAlertWidthDp = (int) (3 * mScreenWidthDp / 4f);
		// The two app agreements follow the 阅读同意 prefix in the colours given to
		// setAppPrivacyColor. The settings from setPrivacyAlertIsNeedShow onward shape only the
		// consent popup; with setTapPrivacyAlertMaskCloseAlert(false), a tap on its 0.1 alpha mask
		// leaves it open.
		mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
				.setPrivacyBefore("阅读同意")
				.setAppPrivacyOne("《自定义隐私协议》", "https://h5.app.example/user")
				.setAppPrivacyTwo("《百度》", "https://www.baidu.com")
				.setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))


				.setSwitchAccHidden(true)
				.setLogBtnToastHidden(true)

				.setNavColor(Color.parseColor("#026ED2"))            // 导航栏背景色
				.setStatusBarColor(Color.parseColor("#026ED2"))
				.setWebViewStatusBarColor(Color.parseColor("#026ED2"))
				.setLightColor(false)
				.setBottomNavColor(Color.TRANSPARENT)

				.setWebNavTextSizeDp(20) //协议页面webview标题字号
				.setAuthPageActIn("in_activity", "out_activity")
				.setAuthPageActOut("in_activity", "out_activity")
				.setProtocolShakePath("protocol_shake")
				.setVendorPrivacyPrefix("《")
				.setVendorPrivacySuffix("》")
				.setPageBackgroundPath("page_background_color")
				.setLogoImgPath("mytel_app_launcher")
				.setLogBtnBackgroundPath("login_btn_bg")
				.setScreenOrientation(screenOrientation)

				//协议二次弹窗使用
				.setPrivacyAlertIsNeedShow(true)
				.setPrivacyAlertIsNeedAutoLogin(true)
				.setPrivacyAlertAlignment(Gravity.CENTER)
				.setPrivacyAlertBackgroundColor(Color.WHITE)
				.setPrivacyAlertMaskAlpha(0.1f)
				.setPrivacyAlertWidth(privateAlertWidthDp)
				.setPrivacyAlertHeight(privateAlertHeightDp)
				.setPrivacyAlertCornerRadiusArray(new int[]{10,10,10,10})
				.setPrivacyAlertTitleTextSize(15)
				.setPrivacyAlertTitleColor(Color.BLACK)
				.setPrivacyAlertContentTextSize(12)
				.setPrivacyAlertContentColor(Color.BLUE)
				.setPrivacyAlertContentBaseColor(Color.RED)
				.setPrivacyAlertContentHorizontalMargin(40)
				.setPrivacyAlertContentAlignment(Gravity.CENTER)
				.setPrivacyAlertContentVerticalMargin(30)
				.setPrivacyAlertBtnTextColor(Color.WHITE)
				.setPrivacyAlertBtnTextColorPath("privacy_alert_btn_color")
				.setPrivacyAlertEntryAnimation("in_activity")
				.setPrivacyAlertExitAnimation("out_activity")
				.setPrivacyAlertBtnGrivaty(new int[]{15, 11})
				.setPrivacyAlertBtnOffsetX(160)
				.setPrivacyAlertBtnOffsetY(84)
				.setPrivacyAlertTitleContent("阅读协议")
				.setPrivacyAlertBtnContent("确定")
				.setPrivacyAlertPageBackgroundPath("page_background_color")
				.setPrivacyAlertBtnHorizontalMargin(40)
				.setPrivacyAlertBtnVerticalMargin(0)
				.setTapPrivacyAlertMaskCloseAlert(false)
				.setCheckBoxMarginTop(0)
				.create());
	}

	/**
	 * The pressed state is listed before the empty state set because the first matching entry wins
	 * and an empty set matches every state; reversing them would mean the pressed colour never
	 * shows.
	 */
	private ColorStateList createColorStateList(int pressed, int normal) {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{},
		};
		int[] colors = new int[]{
				pressed,
				normal,
		};
		return new ColorStateList(states, colors);
	}
	// 创建 StateListDrawable 的辅助方法
	private StateListDrawable createStateListDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		stateListDrawable.addState(new int[]{}, normal);
		return stateListDrawable;
	}

	/**
	 * Builds a 100 by 60 dp cancel label pinned to the parent's left edge. startY is converted
	 * from dp for the top margin, whereas the left margin of 40 is passed to setMargins as raw
	 * pixels.
	 */
	protected View initCancelView(int startY) {
		TextView textView = new TextView(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				AppUtils.dp2px(mContext, 100f), AppUtils.dp2px(mContext, 60f));
		layoutParams.setMargins(40, AppUtils.dp2px(mContext, startY), 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		textView.setText("取消");
		textView.setTextColor(mContext.getResources().getColor(R.color.privacy_alert_btn_color));
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.authsdk_privacy_btn);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		textView.setLayoutParams(layoutParams);
		return textView;
	}


}
