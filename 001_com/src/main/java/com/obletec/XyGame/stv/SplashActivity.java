/*
 * Concrete splash whose hand-off starts XyGame. The base class then finishes the splash.
 */
package com.obletec.XyGame.stv;

import android.content.Intent;

import com.lordalia.ysdk.activity.SplashScreen2Activity;

public class SplashActivity extends SplashScreen2Activity{

	@Override
	public void toMainActivity() {
		Intent intent = new Intent(this,XyGame.class);
		startActivity(intent);
		
	}
	
}
