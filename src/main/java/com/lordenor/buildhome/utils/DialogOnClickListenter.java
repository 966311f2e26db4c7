/*
 * Callback pair for dialog buttons: sure receives a message string, cancle takes nothing.
 */
package com.lordenor.buildhome.utils;

public interface DialogOnClickListenter {

	public void sure(String msg);
	
	public void cancle();
}
