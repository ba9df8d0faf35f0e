package org.sytavik.wbpalmstar.plugin.uexlockpatternexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ue.jsyc.PluginRun;
import com.ue.jsyc.ShadowLocalActivities;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLocalActivities.class)
public class EUExLockPatternExe3Test {

	private static final String SUCCESS = "uexLockPatternEx3.cbLoginSuccess(0,0,'";
	private static final String FAIL = "uexLockPatternEx3.cbLoginFail (0,0,'";

	private final PluginRun page = new PluginRun();

	private String last() {
		List<String> callbacks = page.callbacks();
		return callbacks.isEmpty() ? "" : callbacks.get(callbacks.size() - 1);
	}

	/** Set a pattern (drawn twice), then unlock: a wrong one counts the tries down, the right one opens. */
	@Test
	public void setThenUnlock() throws Exception {
		EUExBase plugin = page.load("uexLockPatternEx3");
		page.call(plugin, "init", "1", "5", "1", "res://head.png");
		page.settle(300);
		page.pattern("1-2-3-6-9");
		page.pattern("1-2-3-6-9");
		page.settle(300);
		assertTrue(last(), last().contains(SUCCESS + "2')"));

		page.call(plugin, "lock");
		page.settle(300);
		page.pattern("1-5-9");
		assertTrue(last(), last().contains(FAIL + "1')"));
		page.settle(600);
		page.pattern("7-8-9");
		assertTrue(last(), last().contains(FAIL + "2')"));
		// drawn slowly right after a wrong one: clearing the wrong one cuts nothing from it
		page.pattern("1-2-3-6-9", 150);
		assertTrue(last(), last().contains(SUCCESS + "0')"));
	}

	/** A second drawing that differs from the first is refused: nothing is set, no callback. */
	@Test
	public void mismatchedSecondDrawingSetsNothing() throws Exception {
		EUExBase plugin = page.load("uexLockPatternEx3");
		page.call(plugin, "init", "1", "5", "1", "res://head.png");
		page.settle(300);
		page.pattern("1-2-3");
		page.pattern("3-2-1");
		page.settle(300);
		assertEquals(0, page.callbacks().size());
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("com.way.locus.LocusPassWordView", Context.MODE_PRIVATE)
				.getString("com.way.locus.password", null));
	}
}
