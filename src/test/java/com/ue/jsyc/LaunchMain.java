package com.ue.jsyc;

import java.util.Arrays;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The phone's part for runs (not app code): the README's start command runs this through
 * exec:java. "plugin ..." hands the rest to LaunchPlugin (the engine's part); anything else runs
 * LaunchRun under Robolectric with these arguments. System.exit because Robolectric leaves a
 * non-daemon main thread behind.
 */
public class LaunchMain {

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("plugin")) {
			// Called by name, so this class compiles without LaunchPlugin.
			Class.forName("com.ue.jsyc.LaunchPlugin").getMethod("main", String[].class)
					.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
			System.exit(0);
		}
		// A system property, as Robolectric loads LaunchRun again in its own class loader.
		System.setProperty(LaunchRun.ARGS, String.join("\n", args));
		Result result = JUnitCore.runClasses(LaunchRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
