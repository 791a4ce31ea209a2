package com.mitetra.convertermp3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitetra.autowakeup.BGService;

/**
 * The launcher: starts the local push service, opens the home screen and finishes.
 */
public class SplashScreenActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startService(new Intent(this, BGService.class));
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
