/*
 * Shows at most one WebView inside a LinearLayout that the constructor adds over the Activity's
 * content. displayWebView replaces any current WebView and sizes it as fractions of the screen. It
 * shows a progress dialog until the page finishes and shows an alert on load errors. updateURL
 * reloads the view in place, and removeWebView tears it down. All view work is posted through
 * runOnUiThread, and m_webView and m_progressBar carry the state shared between these calls.
 */
package com.telmenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.telmenia.pay.OrderBean;
import com.telmenia.pay.PayAgent;
import com.ypy.eventbus.EventBus;

public class Webview {
	private Activity context;
	private LinearLayout m_webLayout;
	private WebView m_webView;
	private ProgressDialog m_progressBar;

	public Webview(Activity context) {
		this.context = context;

		m_webLayout = new LinearLayout(context);
		// This full-size layout is the parent whose margins position the WebView below.
		context.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
		
	/**
	 * True as soon as a WebView exists, even if its page has not finished loading.
	 */
	public boolean displayWebview() {
		return m_webView != null;
	}
	
	public void displayWebView(final String szURL, final float webX,
			final float webY, final float webWidth, final float webHeight) {

		context.runOnUiThread(new Runnable() {
			public void run() {
				// The old view is destroyed first, so the layout never holds two WebViews.
				if (m_webView != null) {
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
				}

				m_webView = new WebView(context);
				m_webLayout.addView(m_webView);

				// The dialog is created once and then reused, and onPageFinished dismisses it.
				if (m_progressBar == null) {
					m_progressBar = ProgressDialog.show(context, null,
							"疯狂加载中...");
				} else {
					m_progressBar.show();
				}

				// 表示按比例调整大小
				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The params come from addView above, so the cast to LinearLayout params holds.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_webView
						.getLayoutParams();
				// The arguments are fractions of the screen, e.g. webX 0.1 on a 1080-pixel-wide
				// screen gives a 108-pixel left margin.
				lp.leftMargin = (int) (webX * dm.widthPixels);
				lp.topMargin = (int) (webY * dm.heightPixels);
				lp.width = (int) (webWidth  * dm.widthPixels);
				lp.height= (int) (webHeight * dm.heightPixels);
				m_webView.setLayoutParams(lp);

				m_webView.setBackgroundColor(0);

				m_webView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE); // 不使用缓存
				m_webView.getSettings().setAppCacheEnabled(false); // 不使用缓存
				m_webView.getSettings().setJavaScriptEnabled(true); // 支持js
				m_webView.requestFocus();
				m_webView.loadUrl(szURL);
				m_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every navigated link loads in this same view and is not handed to
						// another app.
						view.loadUrl(url);

						// 返回true表示仍然由原来的Webview来处理
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (m_progressBar != null && m_progressBar.isShowing()) {
							m_progressBar.dismiss();
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// Handle the error

						AlertDialog alert = new AlertDialog.Builder(context)
								.create();
						alert.setTitle("出错啦");
						alert.setMessage(description);

						alert.setButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

									}
								});

						alert.show();
					}
				});
			}
		});
	}

	public void updateURL(final String szURL) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Loads only after displayWebView has created a view; otherwise the URL is dropped
				// and any visible dialog is hidden.
				if (m_webView != null) {
					if (m_progressBar != null) {
						m_progressBar.show();
					}
					m_webView.loadUrl(szURL);
				} else {
					if (m_progressBar != null && m_progressBar.isShowing()) {
						m_progressBar.dismiss();
					}
				}
			}
		});
	}

	// 移除webview
	public void removeWebView() {

		context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (m_webView != null) {
						if (m_webLayout != null)
							m_webLayout.removeView(m_webView);

						// Destroyed after removal from the layout, and then cleared so that
						// displayWebview reports false.
						m_webView.destroy();
						m_webView = null;
					}

					if (m_progressBar != null) {
						m_progressBar.dismiss();
					}
				} catch (Exception ex) {

				}
			}
		});

		// This runs on the calling thread, possibly before the UI removal has happened. If a
		// stored order has a non-empty trade number, an EventPay with PAY_STATUS_FAIL is posted.
		OrderBean order = PreferenceUtil.readOutTradeNO(context);

		if (order != null) {
			if (order.outTradeNO != null && order.outTradeNO.length() > 0) {
				EventPay event = new EventPay();
				event.setInfo(PayAgent.PAY_STATUS_FAIL, "", order.uid, order.gid, order.price,
						order.type, order.outTradeNO, order.goodsName,
						order.goodsDesc, order.result, order.give);
				EventBus.getDefault().post(event);
			}
		}
	}
}
