/*
 * Entry screen with two buttons. Login opens LoginScreen and register opens CreateAccountScreen,
 * each addressed by explicit package and class name. An exception while launching is only printed.
 * This screen is not finished when it navigates, so pressing back returns here.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class LoginStartScreen extends Activity 
{
	private static String CLASSNAME = LoginStartScreen.class.getSimpleName();
	public static boolean m_started = false;

	private Button m_button_login;
	private Button m_button_register;

	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.loginstartscreen);

		m_button_login = (Button) findViewById(R.id.bStartLogin);
		m_button_register = (Button) findViewById(R.id.bStartRegister);

		OnClickListener listener_button_login = new OnClickListener() {			
			public void onClick(View v) {
				onStartLogin();			
			}
		};
		
		OnClickListener listener_button_register = new OnClickListener() {
			public void onClick(View v) {
				onStartRegister();
			}
		};
		
		m_button_login.setOnClickListener(listener_button_login);
		m_button_register.setOnClickListener(listener_button_register);
	}

	/**
	 * Addressed by package and class name strings, so renaming LoginScreen also requires changing
	 * this string.
	 */
	private void onStartLogin() {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.LoginScreen");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same pattern as onStartLogin. The target CreateAccountScreen must exist under this exact
	 * name in the package.
	 */
	private void onStartRegister() {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.CreateAccountScreen");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
