/*
 * Declares an empty static text field and an empty main method.
 */
package com.runner.org.sport.service;

public class Test {

	static String text = "";
	public static void main(String[] args) {
		
	}
}
