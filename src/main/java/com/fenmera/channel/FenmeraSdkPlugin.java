/*
 * Declares channel SDK entry points; each method body is empty, so calls do nothing.
 */
package com.fenmera.channel;

public class FenmeraSdkPlugin{
	
	public void Init(){
		
	}

	public static void Login(){

	}

	public static void Quit(){

	}

	public static void LogOut(){

	}

}
