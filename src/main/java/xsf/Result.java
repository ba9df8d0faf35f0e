package xsf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作结果: 成功标志、提示信息、结果码、数据和键值对.<br>
 * 服务器返回的json串为{"success":true | false, "msg":提示信息, "resultCode":结果码, 其他键值}
 */
public class Result {

	private boolean result;
	private String message;
	private int resultCode;
	private Object data;
	private Map<String, Object> values = new HashMap<String, Object>();

	public Result() {
	}

	public Result(boolean result) {
		this.result = result;
	}

	public Result(boolean result, String message) {
		this.result = result;
		this.message = message;
	}

	/**
	 * 解析服务器返回的json串, 不是json时抛出JSONException
	 */
	public Result(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			if ("success".equals(key)) {
				result = Value.getBoolean(value);
			} else if ("msg".equals(key)) {
				message = value == JSONObject.NULL ? null : value.toString();
			} else if ("resultCode".equals(key)) {
				resultCode = Value.getInt(value);
			} else {
				values.put(key, value == JSONObject.NULL ? null : value);
			}
		}
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		return Value.getString(values.get(key));
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				object.put(entry.getKey(), entry.getValue());
			}
			object.put("success", result);
			object.put("msg", message);
			if (resultCode != 0) {
				object.put("resultCode", resultCode);
			}
		} catch (JSONException e) {
		}
		return object.toString();
	}
}
