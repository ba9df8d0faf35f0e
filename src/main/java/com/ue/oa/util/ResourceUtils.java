/*
 * Maps resource ids from the com.ue.jsyc R class to the ids with the same type and field name in
 * the R class of the package the context reports. A static block builds one id-to-name table per
 * resource type. getInstance(Context) must then run once to load that package's R nested classes.
 * Each get...Id method looks its id up in its table and, when IS_LIB is true and the id is known,
 * resolves the name through getIdByName; otherwise it returns the id unchanged.
 */
package com.ue.oa.util;

import android.content.Context;
import android.util.SparseArray;

import com.ue.jsyc.R;

import java.lang.reflect.Field;

public class ResourceUtils {
	/**
	 * When false, every get...Id method returns its argument without consulting the tables.
	 */
	public static boolean IS_LIB = true;

	/**
	 * Package of the context passed to the first getInstance(Context) call; its R class is the
	 * lookup target.
	 */
	public String packageName;


	private static ResourceUtils instance;

	/**
	 * Each table maps a field value of one R nested class to that field's name; they are filled
	 * once in the static block and shared by all instances.
	 */
	private static SparseArray<String> idSet = new SparseArray<String>();
	private static SparseArray<String> layoutArray = new SparseArray<String>();
	private static SparseArray<String> stringSet = new SparseArray<String>();
	private static SparseArray<String> colorSet = new SparseArray<String>();
	private static SparseArray<String> dimenSet = new SparseArray<String>();
	private static SparseArray<String> arraySet = new SparseArray<String>();
	private static SparseArray<String> drawableSet = new SparseArray<String>();
	private static SparseArray<String> menuSet = new SparseArray<String>();
	private static SparseArray<String> rawSet = new SparseArray<String>();
	private static SparseArray<String> styleSet = new SparseArray<String>();

	private Context context;
	/**
	 * Public nested classes of the target package's R; stays null if that class could not be
	 * loaded.
	 */
	private Class<?>[] classes;

	static {
		// One try covers every type, so an exception from any getInt leaves that table and all
		// later tables partly or wholly empty. If two fields in one type share a value, the later
		// put overwrites the earlier name.
		try {
			Field[] idFields = R.id.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				idSet.put(value, name);
			}
			idFields = R.layout.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				layoutArray.put(value, name);
			}
			idFields = R.string.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				stringSet.put(value, name);
			}
			idFields = R.color.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				colorSet.put(value, name);
			}
			idFields = R.dimen.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				dimenSet.put(value, name);
			}
			idFields = R.array.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				arraySet.put(value, name);
			}
			idFields = R.drawable.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				drawableSet.put(value, name);
			}
			idFields = R.menu.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				menuSet.put(value, name);
			}
			idFields = R.raw.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				rawSet.put(value, name);
			}

			idFields = R.style.class.getFields();
			for (int i = 0; i < idFields.length; i++) {
				int value = idFields[i].getInt(null);
				String name = idFields[i].getName();
				styleSet.put(value, name);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null until getInstance(Context) has created the instance; ViewUtils reads this only
	 * once, when its class initialises.
	 */
	public static ResourceUtils getInstance() {
		return instance;
	}

	/**
	 * Later calls ignore their context and return the first instance; if the constructor throws,
	 * instance stays null and the next call tries again.
	 */
	public static ResourceUtils getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new ResourceUtils(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private ResourceUtils(Context context) {
		this.context = context;
		packageName = this.context.getPackageName();
		Class<?> r = null;
		try {
			r = Class.forName(packageName + ".R");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (r != null) {
			classes = r.getClasses();
		}

	}

	/**
	 * Example: an id stored in idSet under the name title becomes the target package's R.id.title,
	 * or 0 if that package has no such field. The getters below follow the same pattern for their
	 * own types.
	 */
	public int getViewId(int id) {
		if (IS_LIB&&idSet.indexOfKey(id) >= 0) {
			String idName = idSet.get(id);
			id = getIdByName("id", idName);
		}
		return id;
	}

	public int getLayoutId(int id) {
		if (IS_LIB&&layoutArray.indexOfKey(id) >= 0) {
			String idName = layoutArray.get(id);
			id = getIdByName("layout", idName);
		}
		return id;
	}

	public int getStringId(int id) {
		if (IS_LIB&&stringSet.indexOfKey(id) >= 0) {
			String idName = stringSet.get(id);
			id = getIdByName("string", idName);
		}
		return id;
	}

	public int getColorId(int id) {
		if (IS_LIB&&colorSet.indexOfKey(id) >= 0) {
			String idName = colorSet.get(id);
			id = getIdByName("color", idName);
		}
		return id;
	}

	public int getDimenId(int id) {

		if (IS_LIB&&dimenSet.indexOfKey(id) >= 0) {
			String idName = dimenSet.get(id);
			id = getIdByName("dimen", idName);
		}
		return id;
	}

	public int getArrayId(int id) {
		if (IS_LIB&&arraySet.indexOfKey(id) >= 0) {
			String idName = arraySet.get(id);
			id = getIdByName("array", idName);
		}
		return id;
	}

	public int getDrawableId(int id) {
		if (IS_LIB&&drawableSet.indexOfKey(id) >= 0) {
			String idName = drawableSet.get(id);
			id = getIdByName("drawable", idName);
		}
		return id;
	}

	public int getMenuId(int id) {

		if (IS_LIB&&menuSet.indexOfKey(id) >= 0) {
			String idName = menuSet.get(id);
			id = getIdByName("menu", idName);
		}
		return id;
	}

	public int getRawId(int id) {

		if (IS_LIB&&rawSet.indexOfKey(id) >= 0) {
			String idName = rawSet.get(id);
			id = getIdByName("raw", idName);
		}
		return id;
	}

	public int getStyleId(int id) {

		if (IS_LIB&&styleSet.indexOfKey(id) >= 0) {
			String idName = styleSet.get(id);
			id = getIdByName("style", idName);
		}
		return id;
	}

	/**
	 * Finds the R nested class whose simple name equals type and returns the raw value of the
	 * field called name, which for styleable may be an Integer or an int[]. Returns null when
	 * nothing matches or reflection fails.
	 */
	private Object getResourceId(Context context, String name, String type) {
		String className = context.getPackageName() + ".R";
		try {
			/* 获得应用包下R类的引用 */
			Class<?> cls = Class.forName(className);
			/* R类中包含了各资源类型的内部类 */
			Class<?>[] childs = cls.getClasses();
			/* 找到与type同名的内部类，再按名字取出对应字段的值 */
			for (Class<?> childclass : childs) {
				String simple = childclass.getSimpleName();
				if (simple.equals(type)) {
					Field[] fields = childclass.getFields();
					for (Field f : fields) {
						String attrName = f.getName();
						if (attrName.equals(name)) {
							return f.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getStyleable(Context context, String name) {
		int id = 0;
		try {
			// A null result makes the unboxing throw; the exception is caught, so 0 comes back.
			id = (Integer) getResourceId(context, name, "styleable");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int[] getStyleableArray(Context context, String name) {
		int[] id = new int[0];
		try {
			// Casting null does not throw, so a missing name yields null rather than the empty
			// array.
			id = (int[]) getResourceId(context, name, "styleable");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int getIdByName(String className, String name) {
		int id = 0;
		Class<?> desireClass = null;
		try {
			// Nested class names look like pkg.R$layout, so the part after the $ is compared with
			// className. If classes is null, the exception is caught and 0 is returned, as happens
			// for a missing field.
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
