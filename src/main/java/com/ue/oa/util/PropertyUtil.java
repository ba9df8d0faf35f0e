/*
 * Applies configuration from a properties file or an asset to public static fields found by
 * reflection, then returns and logs the values that were set. Each key has the form "Class.field".
 * A class short name found in PROP_CLASS_MAP is swapped for its full name; any other prefix is
 * taken as a full class name. Values are converted to the field's primitive type or String. Any
 * reflection failure stops the load with a RuntimeException, and fields set before it keep their
 * new values.
 */
package com.ue.oa.util;

import android.content.Context;
import android.util.Log;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.LocationUtil;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.module.connection.common.VPNConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import xsf.Value;
import xsf.util.StringHelper;

public class PropertyUtil {

    public static final String TAG = PropertyUtil.class.getSimpleName();

    /**
     * Lets keys use short names such as "Feature.DEBUG" for these seven classes.
     */
    public static Map<String, String> PROP_CLASS_MAP = new HashMap<String, String>();

    static {
        PROP_CLASS_MAP.put(VPNConstants.class.getSimpleName(),
                VPNConstants.class.getName());
        PROP_CLASS_MAP.put(EzwebClient.class.getSimpleName(),
                EzwebClient.class.getName());
        PROP_CLASS_MAP.put(Project.class.getSimpleName(),
                Project.class.getName());
        PROP_CLASS_MAP.put(Feature.class.getSimpleName(),
                Feature.class.getName());
        PROP_CLASS_MAP.put(OAApplication.class.getSimpleName(),
                OAApplication.class.getName());
        PROP_CLASS_MAP.put(ASFApplication.class.getSimpleName(),
                ASFApplication.class.getName());
        PROP_CLASS_MAP.put(LocationUtil.class.getSimpleName(),
                LocationUtil.class.getName());
    }

    public static String initProperties(Context context, File file) {
        Reader input = null;

        try {
            // If the file is missing, a null reader goes on; loadProperties then catches the
            // failed load, and the result is an empty string.
            input = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return initProperties(context, input);
    }

    public static String initAssetProperties(Context context,
            String propertiesFileName) {
        InputStream inputStream = FileHelperEx.getAssetsFileInputStream(
                context, propertiesFileName);
        // The stream is read with the platform default charset.
        Reader input = new InputStreamReader(inputStream);

        return initProperties(context, input);
    }

    private static String initProperties(Context context, Reader reader) {
        Properties props = loadProperties(reader);

        /* 记录要打印出来的属性名及值. */
        Set<String> pairs = new HashSet<String>();

        if (props != null) {
            Set<String> names = props.stringPropertyNames();

            for (String name : names) {
                String value = props.getProperty(name, "");
                if (value != null) {
                    value = value.trim();
                }

                // The split is at the last dot: "Feature.DEBUG" gives class "Feature" and field
                // "DEBUG", and "a.b.C.X" gives class "a.b.C".
                int pos = name.lastIndexOf(".");

                // Keys with no dot, a leading dot or a trailing dot are skipped silently.
                if ((pos <= 0) || (pos >= (name.length() - 1))) {
                    continue;
                }

                String className = name.substring(0, pos);
                String fieldName = name.substring(pos + 1);

                String prop = "";
                String fullClassName = PROP_CLASS_MAP.get(className);

                if (StringHelper.isNotNullAndEmpty(fullClassName)) {
                    prop = className + "." + fieldName + " = ";
                    className = fullClassName;
                } else {
                    prop = className + "." + fieldName + " = ";
                }

                try {
                    Class<?> clazz = Class.forName(className);
                    // getField finds only public fields, and the null target in the setters below
                    // works only for static fields, so a private or instance field ends in the
                    // exception branch.
                    Field field = clazz.getField(fieldName);

                    Class<?> type = field.getType();

                    if (type.equals(int.class)) {
                        int v = Value.getInt(value);
                        field.setInt(null, v);
                    } else if (type.equals(boolean.class)) {
                        boolean v = Value.getBoolean(value);
                        field.setBoolean(null, v);
                    } else if (type.equals(long.class)) {
                        long v = Value.getLong(value);
                        field.setLong(null, v);
                    } else if (type.equals(double.class)) {
                        double v = Value.getDouble(value);
                        field.setDouble(null, v);
                    } else if (type.equals(float.class)) {
                        float v = Value.getFloat(value);
                        field.setFloat(null, v);
                    } else if (type.equals(String.class)) {
                        field.set(null, value);
                    } else {
                        // An unsupported type is logged but not set; the current value is still
                        // read back and recorded below.
                        Log.e("properties",
                                prop + value + "[" + type + "]"
                                        + "unknown field type");
                    }

                    // The recorded value is read back from the field, so it shows what was
                    // actually stored after conversion.
                    prop += field.get(null);

                    pairs.add(prop);
                } catch (Exception e) {
                    Log.e("properties", e.getMessage());
                    e.printStackTrace();

                    // The message starts with "Class.field = " to show which key failed.
                    throw new RuntimeException(prop + e.getMessage());
                }
            }
        }

        // pairs is a HashSet, so the lines come out in no fixed order.
        StringBuilder result = new StringBuilder();
        Iterator<String> iterator = pairs.iterator();
        while (iterator.hasNext()) {
            String pair = iterator.next();
            result.append(pair);
            result.append("\n");
        }

        String logContent = "[Properties]:\n" + result.toString();
        // Logged in full, without the truncated copy being cut.
        LogUtil.printLog(logContent, false);

        return result.toString();
    }

    /**
     * Load errors are swallowed and leave the Properties object empty or partly filled; the reader
     * is closed in every case.
     */
    private static Properties loadProperties(Reader reader) {
        Properties properties = new Properties();

        try {
            properties.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return properties;
    }

    /**
     * Replaces the whole file with content, creating it if needed; IO errors are only printed.
     */
    public static void write(String propFile, String content) {
        FileWriter writer = null;

        try {
            File file = new File(propFile);
            writer = new FileWriter(file);
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
