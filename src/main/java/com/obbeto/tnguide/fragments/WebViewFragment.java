/*
 * Builds a fresh WebView on each view creation, enables JavaScript and loads the URL stored under
 * KEY_URL in the fragment arguments.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the KEY_URL argument in a WebView, e.g. a dynamic menu item opened in the
 * next column on tablets. Links open inside the same WebView.
 */
public class WebViewFragment extends GuideFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links would be handed to an outside browser app.
		webView.setWebViewClient(new WebViewClient());
		// Needs arguments holding KEY_URL; getArguments() is null when none were set.
		webView.loadUrl(getArguments().getString("KEY_URL"));
		return webView;
	}
}
