/*
 * Fetches the privacy policy once the content view exists and fills the content text from the
 * reply. It keeps the policy URL in a field that the link's click handler reads. The link is shown
 * only when the reply carries a URL, and a failed request shows the error instead.
 */
package com.elmetia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.model.PrivacyPolicyResponse;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.R;
import com.elmetia.tools.AppUtils;

/**
 * The "more" page of the account settings: the community's privacy policy as the server gives it,
 * with a link to its full page when there is one.
 */
public class MorePage extends BaseItemView {
	/**
	 * Null until a successful reply sets it, so a tap before the load finishes, or when there is
	 * no URL, does nothing in onClick.
	 */
	private String policyUrl;

	public MorePage(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = context.getString(R.string.more_title);
		return TabbarFactory.createActionBar(context, this, options);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.more_page;
	}

	@Override
	protected int[] getClickViewIds() {
		return new int[] { R.id.privacy_link };
	}

	@Override
	protected void onContentReady(Context context, View rootView, int style) {
		super.onContentReady(context, rootView, style);
		showLoading();
		addRequestTag(AccountApi.getPrivacyPolicy(new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				hideLoading();
				// The page may have closed while the request ran; then the reply is dropped
				// without touching any views.
				if (isDestroyed()) {
					return;
				}
				if (success) {
					PrivacyPolicyResponse policy = (PrivacyPolicyResponse) result;
					((TextView) getContentView().findViewById(R.id.privacy_content)).setText(policy.content);
					policyUrl = policy.url;
					// An empty or missing URL leaves the link with whatever visibility the layout
					// gives it.
					if (!TextUtils.isEmpty(policyUrl)) {
						TextView link = (TextView) getContentView().findViewById(R.id.privacy_link);
						link.setText(policyUrl);
						link.setVisibility(View.VISIBLE);
					}
				} else {
					CoreUtils.showError(error);
				}
			}
		}));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.privacy_link && !TextUtils.isEmpty(policyUrl)) {
			AppUtils.openUrl(policyUrl);
		}
	}
}
