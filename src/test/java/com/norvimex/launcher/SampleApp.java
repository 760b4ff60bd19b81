package com.norvimex.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program that the tests launch: packed into a jar by LauncherTest, it prints its arguments
 * and the resource sample.txt, and throws when its first argument is "fail".
 */
public class SampleApp {

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("fail")) {
			throw new IllegalStateException("sample failure");
		}
		for (int i = 0; i < args.length; i++) {
			System.out.println("arg:" + args[i]);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(SampleApp.class.getResourceAsStream("/sample.txt"), "UTF-8"));
		System.out.println("resource:" + reader.readLine());
		reader.close();
	}
}
