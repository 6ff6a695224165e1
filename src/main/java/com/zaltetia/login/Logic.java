/*
 * Input checks for the login form: an emptiness test and a minimum password length.
 */
package com.zaltetia.login;

import android.content.Context;

public class Logic {
	Context context;
	
	public Logic(Context context) {

		this.context = context;

	}
	
	public boolean isNull(String temp) {
		// A null argument throws NullPointerException.
		if (temp.equals("") || temp.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRegex(String pwd){
		// Counts characters, so "12345" fails and "123456" passes.
		if(pwd.length()>=6){
			return true;
		}else{
			return false;
		}
	}
}
