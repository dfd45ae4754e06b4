/*
 * Shows the main_help layout without a title bar; requestWindowFeature must run before
 * setContentView, or the window rejects the feature request.
 */
package com.minefen.emoticon;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class A_FunctionNavigation extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_help);
	}
}
