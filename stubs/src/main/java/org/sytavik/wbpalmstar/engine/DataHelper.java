// Stand-in for the hybrid-app engine (not part of this project): its shared Gson.
package org.sytavik.wbpalmstar.engine;

import com.google.gson.Gson;

public class DataHelper {

	public static Gson gson = new Gson();
}
