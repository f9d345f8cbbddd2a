/*
 * Maps JSON text or an org.json JSONObject onto instances of model classes by reflection. fromJson
 * hands the target class to parseObject, which creates the instance (through a no-arg constructor,
 * or through a concrete subclass named by a type field when the class carries JsonClass) and then
 * walks its declared fields, copying each field whose name appears as a JSON key. Nested objects,
 * arrays, lists, sets and maps go through the read helpers, which call back into parseObject for
 * every element that is itself a JSON object. A failure on one field is logged and that field is
 * skipped; a failure creating the instance becomes a JsonMappingException, which fromJson logs
 * before returning null.
 */
package com.startapp.android.publish.json;

import static aeent.StringDecoder.decode;

import android.os.Build;
import android.util.Log;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.util.DebugLog;
import com.startapp.android.publish.model.adrules.AdRule;
import com.startapp.android.publish.video.tracking.VideoTrackingLink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an InputStream the reader can be closed like one; close also closes the wrapped stream when
 * one is set, while read consumes nothing.
 */
public class ReflectiveJsonReader extends InputStream {
	/**
	 * Keyed by simple type name and filled once in the static block; readSimpleArray finds an
	 * array field's wrapper class here by the field type's simple name.
	 */
	public static Map<String, Class> classByName;
	private String json;
	private InputStream stream;

	/**
	 * The string constructor leaves stream null, so parseObject parses jsonStr directly and never
	 * reads a stream.
	 */
	public ReflectiveJsonReader(String jsonStr) {
		super();
		json = jsonStr;
		stream = null;
	}
		
	@Override
	public void close() throws IOException {
		super.close();
		if(stream != null) {
			stream.close();
		}
	}

	static {
		classByName = new HashMap<String, Class>();
		classByName.put(decode(""), Integer.class);
		classByName.put(decode(""), Long.class);
		classByName.put(decode(""), Double.class);
		classByName.put(decode(""), Float.class);
		classByName.put(decode(""), Boolean.class);
		classByName.put(decode(""), Character.class);
		classByName.put(decode(""), Byte.class);
		classByName.put(decode(""), Void.class);
		classByName.put(decode(""), Short.class);
	}

	/**
	 * Returns null instead of throwing when mapping fails; a null jsonObject makes parseObject
	 * parse the reader's own JSON string.
	 */
	public final <T> T fromJson(Class<T> aclass, JSONObject jsonObject) {
		T t = null;
		try {
			t = parseObject(aclass, jsonObject);
		} catch (JsonMappingException jsonmappingexception) {
			DebugLog.log(decode(""), Log.ERROR, decode("")+aclass.toString(),
					jsonmappingexception);
		} 
		return t;
	}

	private <T> T parseObject(Class<T> aclass, JSONObject obj) throws JsonMappingException {
		T t;
		if ((stream == null) && (json == null))
			throw new JsonMappingException(decode(""));
		// The stream is read only while json is still null; once read, the text is kept in json
		// and reused by later calls.
		if (json == null) {
			try {
				json = readStream(stream, null);
			} catch (Exception jsonmappingexception) {
				throw new JsonMappingException(decode(""),
						jsonmappingexception);
			}
		}
		JSONObject jsonObject ;
		// Only the top-level call passes null; recursive calls hand in the child object they
		// already extracted.
		if(obj == null)
		{
			try {
				jsonObject = new JSONObject(json);
			}catch(JSONException jsonmappingexception)
			{
				throw new JsonMappingException(decode(""), jsonmappingexception);
			}
		}else
		{
			jsonObject = obj;
		}
		Field[] fields;
		JsonField annotation;

		try {
			// HttpCookie is created by calling its first declared constructor with two strings
			// instead of the no-arg path below; this branch is taken only from Gingerbread on.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && aclass.equals(HttpCookie.class)) {
				Constructor<?> constructor = aclass.getDeclaredConstructors()[0];
				constructor.setAccessible(true);
				t =  aclass.cast(constructor.newInstance(decode(""), decode("")));
			}else if (aclass.isPrimitive()) {
				t =  aclass.newInstance();
				return t;
			}else {
				// The annotated class acts as a base: the type field's value names the concrete
				// class, and the recursive call maps all fields on that class, so this call sets
				// no fields itself.
				if(aclass.getAnnotation(JsonClass.class)!=null)
				{
					JsonClass jsonClass = aclass.getAnnotation(JsonClass.class);
					try {
						String className = jsonObject.getString(jsonClass.typeField());
						return (T) parseObject(resolveTypedClass(aclass, jsonClass, className), jsonObject);
					} catch (ClassNotFoundException e) {
						throw new JsonMappingException(decode(""), e);
					} catch (JSONException e) {
						throw new JsonMappingException(decode(""), e);
					}
				}else {
					Constructor<T> declaredConstructor = aclass
							.getDeclaredConstructor();
					declaredConstructor.setAccessible(true);
					t =  declaredConstructor.newInstance();
				}
			}
			// Only fields declared directly on aclass are visited; inherited fields stay at their
			// constructor defaults except in the superclass case handled next.
			fields = aclass.getDeclaredFields();
			// VideoTrackingLink subclasses also read the fields declared in their superclass
			if(aclass.getSuperclass().equals(VideoTrackingLink.class)) {
				fields = withSuperclassFields(aclass, fields);
			}
			int i = fields.length;
			for (int j = 0; j < i; j++) {
				Field field = fields[j];
				boolean complexObject = false;
				boolean hasJsonField = false;
				Class type = null;
				Class keyType = null;
				Class valueType = null;
				int modifiers = field.getModifiers();
				// Static and transient fields are never filled, even when the JSON has a matching
				// key.
				if (Modifier.isStatic(modifiers)
						|| Modifier.isTransient(modifiers))
					continue;
				try {
					// A missing key is only logged at INFO level, and the field keeps whatever the
					// constructor gave it.
					if (jsonObject.has(field.getName())) {
						field.setAccessible(true);

						// Only the first declared annotation is checked, so a JsonField that is
						// not listed first leaves type, keyType and valueType null.
						if (field.getDeclaredAnnotations().length > 0) {
							Annotation jsonAnnotation = field.getDeclaredAnnotations()[0];
							if (jsonAnnotation.annotationType().equals (
									JsonField.class)) {
								annotation = (JsonField) jsonAnnotation;
								type = annotation.type();
								keyType = annotation.key();
								valueType = annotation.value();
								complexObject = annotation.complexObject();
								hasJsonField = true;
							}
						}

						// A field whose declared type carries JsonClass is resolved through the
						// nested object's type field before any JsonField settings are considered.
						if(field.getType().getAnnotation(JsonClass.class)!=null)
						{
							JsonClass jsonClass = field.getType().getAnnotation(JsonClass.class);
							String className = jsonObject.getJSONObject(field.getName()).getString(jsonClass.typeField());
							field.set(t, parseObject(resolveTypedClass(field.getType(), jsonClass, className), jsonObject.getJSONObject(field.getName())));
						}else if(field.getName().equals(decode(""))) {
							field.set(t, readEnumSet(StartAppAd.AdMode.class, field, jsonObject.getJSONArray(field.getName())));
						}else if (complexObject) {
							field.set(t, parseObject(field.getType(), jsonObject.getJSONObject(field.getName())));
						} else if ((hasJsonField)
								&& ((Map.class.isAssignableFrom(type)) || (Collection.class
										.isAssignableFrom(type)))) {
							// Only HashMap, ArrayList, HashSet and EnumSet are handled; any other
							// Map or Collection type leaves the field untouched. For HashMap, two
							// field names take the rule-map path and every other name takes the
							// keyed-map path.
							if (type.equals(HashMap.class)) {
								JSONObject object = jsonObject.getJSONObject(
										field.getName());
								Iterator keys = object.keys();
								if (!field.getName().equals(decode("")) && !field.getName().equals(decode(""))) {
									field.set(t,
											readKeyedMap(keyType, valueType,
													field, object, keys));
								} else {
									field.set(t,
											readRuleMap(keyType, valueType, field,
													object, keys));
								}
							} else if (type.equals(ArrayList.class)) {
								field.set(t,
										readList(valueType, field,
												jsonObject.getJSONArray(field.getName())));
							} else if (type.equals(HashSet.class)) {
								field.set(t,
										readHashSet(valueType, field,
												jsonObject.getJSONArray(field.getName())));
							} else if (type.equals(EnumSet.class)) {
								field.set(
										t,
										readEnumSet(valueType, field, jsonObject.getJSONArray(field.getName())));
							}
						}else if(field.getType().isEnum()) {
							field.set(t,toEnum(((String)jsonObject.get(field.getName())),field.getType()));
						} else if(field.getType().isPrimitive()) {
							field.set(t, coercePrimitive(jsonObject, field, jsonObject.get(field.getName()) ,field.getType()));
						} else if(field.getType().isArray()) {
							field.set(t, readArrayField(jsonObject, type, field));
						} else {
							// Plain fields get the JSON value after coerceNumber, so for example
							// 3.0 in the JSON becomes Integer 3 for an Integer field.
							if(coerceNumber(jsonObject.get(field.getName()), field.getType()).equals(null))
								field.set(t, null);
							else field.set(t, coerceNumber(jsonObject.get(field.getName()), field.getType()));
						}
					} else {
						DebugLog.log(
								decode(""),
								Log.INFO,
								String.format(
										decode(""),
										new Object[] { field.getName() }));
					}
				}catch (Exception exception) {
					// Can't read field.  Report the error, but keep on trying.
					DebugLog.log(decode(""), Log.ERROR, String.format(
									decode(""),
									new Object[] {
											field.getName(),
											exception.toString() }));
				}
			} 
			return t;
		} catch (InstantiationException instantiationexception) {
			throw new JsonMappingException(decode(""),
					instantiationexception);
		} catch (IllegalAccessException illegalaccessexception) {
			throw new JsonMappingException(decode(""),
					illegalaccessexception);
		} catch (IllegalArgumentException illegalargumentexception) {
			throw new JsonMappingException(decode(""),
					illegalargumentexception);
		} catch (InvocationTargetException invocationtargetexception) {
			throw new JsonMappingException(decode(""),
					invocationtargetexception);
		} catch (NoSuchMethodException nosuchmethodexception) {
			throw new JsonMappingException(decode(""),
					nosuchmethodexception);
		}

	}

	/**
	 * Builds the name from the annotation's package, a fixed separator and className, loads it
	 * without running static initializers, and rejects any class that is not a subtype of
	 * baseClass by throwing ClassNotFoundException.
	 */
	private static Class<?> resolveTypedClass(Class<?> baseClass, JsonClass jsonClass, String className)
			throws ClassNotFoundException {
		Class<?> resolved = Class.forName(jsonClass.classPackage() + decode("") + className, false,
				ReflectiveJsonReader.class.getClassLoader());
		if (!baseClass.isAssignableFrom(resolved)) {
			throw new ClassNotFoundException(className);
		}
		return resolved;
	}

	/**
	 * Own fields come first, then the superclass's; e.g. 3 own and 2 inherited fields give a
	 * 5-element array with the inherited ones at indexes 3 and 4.
	 */
	private <T> Field[] withSuperclassFields(Class<T> aclass, Field[] fields) {
		int i = fields.length;
		Field[] superFields = aclass.getSuperclass().getDeclaredFields();
		int j = superFields.length;
		Field[] newArrFields = new Field[i+j];
		System.arraycopy(fields,0, newArrFields, 0, i);
		System.arraycopy(superFields, 0, newArrFields, i, j);
		return newArrFields;
	}

	/**
	 * The name must match a constant exactly, including case; an unknown name makes Enum.valueOf
	 * throw IllegalArgumentException.
	 */
	private Enum<?> toEnum(String name, Class aClass) {
		return Enum.valueOf(aClass, name);
	}
	
/*
 * Reads a simple array of objects with build-in type, such as String and 
 * primitive wrappers.
 *      
 */
	
	private Object readSimpleArray(JSONObject jsonParent, Field field)
			throws IllegalAccessException, InstantiationException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException, JSONException {
		// Each JSON element is read as a string and passed to the wrapper's String constructor, or
		// its first character to the char constructor for Character; the array's element class
		// comes from a static field on the wrapper. E.g. ["1","2"] for an int-array field gives a
		// 2-element array.
		JSONArray childrenArr = jsonParent.getJSONArray(field.getName());
		int lenArrTmp = childrenArr.length();
		Class<?> classType = field.getType();
		Class wrapClass = classByName.get(classType.getSimpleName());
		Field classValueType = wrapClass.getField(decode(""));
		Object arrObj = Array.newInstance((Class) classValueType.get(null),
				lenArrTmp);
		for (int idxArr = 0; idxArr < lenArrTmp; idxArr++) {
			String valFromJson = childrenArr.getString(idxArr);
			Class paramType = String.class;
			if (wrapClass.equals(Character.class)) {
				paramType = char.class;
			}
			Constructor constructor = wrapClass
					.getConstructor(paramType);
			Object value = wrapClass.equals(Character.class)? constructor
					.newInstance(valFromJson.charAt(0)):constructor
					.newInstance(valFromJson);
			Array.set(arrObj, idxArr, value);
		}

		return arrObj;
	}

	private <T> Object readArrayField(JSONObject json,  Class<T> type,
			Field field) throws JsonMappingException,
			IllegalAccessException, InstantiationException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException, JSONException {

		// A non-null type comes from the field's JsonField annotation and selects object mapping;
		// otherwise the field is read as built-in values.
		return type != null ? readObjectArray(json, type, field) : readSimpleArray(
				json, field);
	}

	@SuppressWarnings("unchecked")
	private <T> T[] readObjectArray(JSONObject json, Class<T> type, Field field)
			throws JsonMappingException, JSONException {
		
		
			// Every element must be a JSON object; one that is not makes getJSONObject throw, and
			// the whole field is skipped.
			JSONArray jarray = json.getJSONArray(field.getName());
			int arr_size = jarray.length();
			T[] arr = (T[]) Array.newInstance (type, arr_size);
			for (int i = 0; i < arr_size; i++) {
				JSONObject obj = jarray.getJSONObject(i);
				arr[i] = parseObject(type, obj);
			}
			return arr;
	}

	/**
	 * JSON keys are strings; for an Integer key type each key is parsed, so "12" becomes 12 and a
	 * non-numeric key throws NumberFormatException. Values that are JSON objects are mapped to
	 * valueType, and all other values are stored as org.json returned them.
	 */
	private <K, V> Map<K, V> readKeyedMap(Class<K> keyType,
			Class<V> valueType, Field field, JSONObject json, Iterator<K> keys)
			throws JsonMappingException, JSONException {
		HashMap<K, V> hashMap = new HashMap<>();
		while (keys.hasNext()) {
			K key = keys.next();
			K new_key;
			if(keyType.equals(Integer.class))
			{
				new_key =  keyType.cast(Integer.parseInt((String)key));
			} else {
				new_key = key;
			}
			JSONObject lower_json = json.optJSONObject((String)key);
			
			if (lower_json == null) {
				hashMap.put(new_key, (V) json.get((String)key));
			} else {
				V value = parseObject(valueType, lower_json);
				hashMap.put(new_key, value);
			}
		}
		return hashMap;
	}

	/**
	 * Each key's value must be a JSON array, whose object elements become AdRule instances in a
	 * list; an enum key type converts each key to the constant of the same name.
	 */
	private <K, V> Map<K, V> readRuleMap(Class<K> keyType,
			Class<V> valueType, Field field, JSONObject object, Iterator iterator)
			throws JsonMappingException, JSONException {
		HashMap<K,  V> temp_map = new HashMap<K,  V>();
		while (iterator.hasNext()) {
			Object key  = iterator.next();
			JSONArray array = object.getJSONArray(key.toString());
			if (array.length() > 0) array.getJSONObject(0);
			if (keyType.isEnum()) {
				temp_map.put((K)toEnum(key.toString(), keyType), (V)readList(AdRule.class, field, array));
			} else {
				temp_map.put((K)key, (V)readList(AdRule.class, field, array));
			}
		}
		return temp_map;
	}

	/**
	 * Object elements are mapped to aclass and other elements are added as-is; elements that are
	 * equal collapse into a single entry.
	 */
	private <V> Set<V> readHashSet(Class<V> aclass,
			Field field, JSONArray array) throws JsonMappingException,
			JSONException {
		Set<V> set = new HashSet<V>();
		for (int index = 0; index < array.length(); index++) {
			JSONObject json = array.optJSONObject(index);
			if (json == null) {
				set.add((V) array.get(index));
			} else {
				V value = parseObject(aclass, json);
				set.add(value);
			}
		}
		return set;
	}

	/**
	 * Each element must be a string naming a constant of aclass; the result is a HashSet and
	 * repeated names collapse into one entry.
	 */
	private <V> Set readEnumSet(Class<V> aclass, Field field, JSONArray array)
			throws  JSONException {
		Set set = new HashSet<>();
		for (int i = 0; i < array.length(); i++) {
			set.add(toEnum(array.getString(i), aclass));
		}
		return set;
	}

	/**
	 * Order follows the JSON array; object elements are mapped to aclass and scalars are kept
	 * as-is, so one list can mix both.
	 */
	private <V> List<V> readList(Class<V> aclass, Field field,
			JSONArray array) throws JsonMappingException, JSONException {
		ArrayList<V> arraylist = new ArrayList<>();
		for (int index = 0; index < array.length(); index++) {
			JSONObject json = array.optJSONObject(index);
			if (json == null) {
				arraylist.add((V) array.get(index));
			} else {
				V value = parseObject(aclass, json);
				arraylist.add(value);
			}
		}
		return arraylist;
	}

	// converts Double/Long values to Integer and Integer values to Long to match the target type
	private static Object coerceNumber(Object value, Class<?> aclass) {
		Object object = value;
		// A value already of the target class is returned unchanged; e.g. 2.9 for an Integer field
		// becomes 2 by truncation, and mismatches not listed here pass through as they are.
		if (!object.getClass().equals(aclass)) {
			if (aclass.equals(Integer.class)) {
				if (object.getClass().equals(Double.class))
					object = Integer.valueOf(((Double)object).intValue()).intValue();
				else if (object.getClass().equals(Long.class))
					object = Integer.valueOf(((Long)object).intValue()).intValue();
			} else if (aclass.equals(Long.class)) {
				if (object.getClass().equals(Integer.class))
					object = Long.valueOf(((Integer)object).longValue()).longValue();
			}
		}
		return object;
	}

	// converts the JSON value to the field's primitive type
	private static Object coercePrimitive(JSONObject json, Field field, Object value,
		Class<?> aclass) throws JSONException {
		Object object = value;
		if (!object.getClass().equals(aclass)) {
			// A string for an int field is re-read through getInt, so "42" becomes 42; a string
			// for any other primitive type is returned unchanged.
			if(object.getClass().equals(String.class)) {
					if (aclass.equals(int.class)) {
						object = json.getInt(field.getName());
					}
			} else if (aclass.equals(int.class)) {
					object = ((Number) value).intValue();
			} else if (aclass.equals(float.class)) {
					object = ((Number) value).floatValue();
			} else if (aclass.equals(long.class)) {
					object = ((Number) value).longValue();
			} else if (aclass.equals(double.class)) {
					object = ((Number) value).doubleValue();
			}
		}
		return object;
	}

	@Override
	@Deprecated
	public final int read() {
		// Always returns 0 and reads nothing from the wrapped stream.
		return 0;
	}

	/**
	 * A null encoding uses the platform default charset. Lines are joined without separators, so
	 * line breaks in the input are dropped. Errors are logged and rethrown to parseObject, which
	 * wraps them in JsonMappingException.
	 */
	private static String readStream(InputStream stream, String encoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader in = null;
		try {
			if (encoding != null) {
				in = new BufferedReader(new InputStreamReader(stream, encoding));
			} else {
				in = new BufferedReader(new InputStreamReader(stream));
			}
		} catch (Exception e) {
			DebugLog.log(decode(""), Log.ERROR, String.format(decode(""), new Object[] {e.toString()}));
			throw e;
		} 

		String line = decode("");
		try {
			while ((line = in.readLine()) != null) 
			{ sb.append(line); }
		} catch (IOException e) {
			DebugLog.log(decode(""), Log.ERROR, String.format(decode(""), new Object[] {e.toString()}));
			throw e;
		}
		return sb.toString();
	}

}
