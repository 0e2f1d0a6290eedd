/*
 * Shows the user_center layout and adds itself to the ExitManager instance; it has no other
 * behaviour.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;

import cn.com.ixnonia.main.util.ExitManager;

public class FindPwdAct extends D3Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		ExitManager.getInstance().addActivity(this);
	}
}
