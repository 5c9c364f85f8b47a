/*
 * Restyles the login dialog built by AppLogin into a light-on-dark, see-through look. onCreate
 * restyles the login form after the parent has built it, but only when ProjectUtil.isAppKilled
 * reports false. onRegister does the same for the registration form after the parent's register
 * handling. Both end in setWindowUI, which sizes and clears the dialog window.
 */
package com.lorranix.android.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorranix.android.bhh.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class BHHSAppLogin extends AppLogin {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookups rely on super.onCreate having already set a layout that holds these
		// ids.
		if (!ProjectUtil.isAppKilled(this)) {
			this.findViewById(R.id.dialogueHeadder).setBackgroundColor(
					Color.TRANSPARENT);
			// 0x88000000 is an ARGB colour: alpha 0x88 (136 of 255, about 53% opaque) over black,
			// so whatever lies behind shows dimly through the form.
			this.findViewById(R.id.loginForm).setBackgroundColor(
					0x88000000);
			((TextView)findViewById(R.id.textView1)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.registerLink)).setTextColor(Color.WHITE);
			((Button)findViewById(R.id.login)).setTextColor(Color.GRAY);
			this.findViewById(R.id.login).setBackgroundColor(Color.WHITE);
			this.findViewById(R.id.cancel).setBackgroundColor(Color.WHITE);
			((Button)findViewById(R.id.cancel)).setTextColor(Color.GRAY);
			setWindowUI();
		}
	}

	@Override
	public void onRegister(View reg) {
		// Restyling follows the parent call so these colours are applied on top of whatever that
		// call sets up.
		super.onRegister(reg);
		this.findViewById(R.id.signup).setBackgroundColor(Color.WHITE);
		((Button)findViewById(R.id.signup)).setTextColor(Color.GRAY);
		this.findViewById(R.id.cancel).setBackgroundColor(Color.WHITE);
		((Button)findViewById(R.id.cancel)).setTextColor(Color.GRAY);
		this.findViewById(R.id.dialogueHeadder).setBackgroundColor(
				Color.TRANSPARENT);
		this.findViewById(R.id.regForm).setBackgroundColor(0x88000000);
		setWindowUI();
	}

	protected void setWindowUI() {
		Window w = this.getWindow();
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The cast truncates, so a 1080 px device width gives a 972 px dialog.
		int wWidth =(int) (ProjectUtil.DEVICE_WIDTH * .9);

		w.setLayout(wWidth, WindowManager.LayoutParams.WRAP_CONTENT); 

		WindowManager.LayoutParams lp = w.getAttributes();
		lp.dimAmount = 0.35f;
	}

}
