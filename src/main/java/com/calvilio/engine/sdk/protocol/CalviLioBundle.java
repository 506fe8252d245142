/*
 * Holds named values of mixed types in one string-keyed map and turns them into bytes and back
 * through CalviLioProtocol. Typed put methods store primitives boxed and arrays as given, and
 * typed get methods cast the stored object back, returning a default when the key is absent or
 * holds another type. Primitive-array getters accept either a primitive array or its boxed form,
 * unboxing the latter into a new array. serialize writes the whole map as one hash map, and
 * deserialize reads one object back and copies its entries only if it is a Map.
 */
package com.calvilio.engine.sdk.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * MatchVS的Bundle数据类型,类似安卓Bundle的数据结构 支持所有MatchVSTypes类型的数据
 */
public class CalviLioBundle
{
	/**
	 * Sole storage for every entry; a HashMap, so one key holds one value, a later put on the same
	 * key replaces the earlier one, and a stored null reads back as absent.
	 */
	private Map<String, Object> mMap = new HashMap<String, Object>();

	/**
	 * Builds a fresh bundle from bytes produced by serialize, reading exactly one object from the
	 * start of the buffer; any bytes after that object are not read.
	 */
	public static final CalviLioBundle deserialize(byte[] data)
	{
		CalviLioBundle kdos = new CalviLioBundle();
		ByteBuffer buffer = ByteBuffer.wrap(data);
		Object newObject = CalviLioProtocol.deserializeNextObject(buffer);
		// The isAssignableFrom test already covers the exact Map class and any implementation, so
		// every decoded map passes; a decoded object of any other type leaves the bundle empty
		// rather than failing.
		if (Map.class.equals(newObject.getClass())
				|| Map.class.isAssignableFrom(newObject.getClass()))
		{
			// Copies the decoded entries as they are, so values keep whatever runtime types the
			// protocol decoder produced, which decides which typed getters can later read them.
			kdos.mMap.putAll((Map) newObject);
		}
		return kdos;
	}

	/**
	 * Overload for getters that return null on failure, so the text "<null>" stands in for the
	 * default value in the message.
	 */
	private void typeWarning(String key, Object value, String className,
			Exception e)
	{
		typeWarning(key, value, className, "<null>", e);
	}

	/**
	 * Composes a description naming the key, the expected type, the actual runtime class and the
	 * returned default; value is never null here because every caller returns before this point
	 * when the lookup gives null.
	 */
	private void typeWarning(String key, Object value, String className,
			Object defaultValue, Exception e)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Key ");
		sb.append(key);
		sb.append(" expected ");
		sb.append(className);
		sb.append(" but value was a ");
		sb.append(value.getClass().getName());
		sb.append(".  The default value ");
		sb.append(defaultValue);
		sb.append(" was returned.");
	}

	/**
	 * 获取Object[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @param defaultObjs
	 * @return Object[]
	 */
	public Object[] getArray(String key, Object[] defaultObjs)
	{
		// Returns null both when the key is absent and when the stored value is not an object
		// array.
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		try
		{
			// A primitive array such as int[] is not an Object[], so it fails this cast and goes
			// to the catch branch.
			return (Object[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Object[]", e);
			return null;
		}
	}

	/**
	 * 获取bool类型对象数据，没有则返回false
	 * 
	 * @param key
	 */
	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}

	/**
	 * 获取bool类型对象数据，没有则返回value
	 * 
	 * @param key
	 */
	public boolean getBoolean(String key, boolean value)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return value;
		}
		try
		{
			// A wrong type throws ClassCastException, caught below; the unboxing cannot throw on
			// null because null was handled above.
			return (Boolean) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Boolean", value, e);
		}
		return value;
	}

	/**
	 * 获取bool[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 */
	public boolean[] getBooleanArray(String key)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		// Boxed arrays reach this branch, for example a Boolean[] decoded from bytes; they are
		// unboxed into a new primitive array of the same length instead of being cast.
		if (o.getClass().isArray()
				&& Boolean.class.equals(o.getClass().getComponentType()))
		{
			Boolean[] arr = (Boolean[]) o;
			boolean[] _values = new boolean[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			// Reached for a stored boolean[] or for any other non-null value; only the former
			// survives the cast.
			return (boolean[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "boolean[]", e);
		}
		return null;
	}

	/**
	 * 获取byte类型对象数据，没有则返回0
	 * 
	 * @param key
	 */
	public byte getByte(String key)
	{
		return getByte(key, (byte) 0);
	}

	/**
	 * 获取byte类型对象数据，没有则返回value
	 * 
	 * @param key
	 */
	public byte getByte(String key, byte value)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return value;
		}
		try
		{
			// Exact type match only: a stored Integer 5 read with getByte("k", (byte) 7) fails the
			// cast and returns 7, with no numeric narrowing.
			return (Byte) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Byte", value, e);
		}
		return value;
	}

	/**
	 * 获取byte[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 */
	public byte[] getByteArray(String key)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Byte.class.equals(o.getClass().getComponentType()))
		{
			// Same conversion as the other array getters; this also lets a Byte[] stored through
			// the boxed putByteArray overload come back as byte[].
			Byte[] arr = (Byte[]) o;
			byte[] _values = new byte[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (byte[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "byte[]", e);
		}
		return null;
	}

	/**
	 * 获取char类型对象数据，没有则返回'\0'
	 * 
	 * @param key
	 */
	public char getChar(String key)
	{
		return getChar(key, '\0');
	}

	/**
	 * 获取char类型对象数据，没有则返回value
	 * 
	 * @param key
	 */
	public char getChar(String key, char value)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return value;
		}
		try
		{
			return (Character) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Character", value, e);
		}
		return value;
	}

	/**
	 * 获取char[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @param defaultCharArray
	 */
	public char[] getCharArray(String key, char[] defaultCharArray)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Character.class.equals(o.getClass().getComponentType()))
		{
			Character[] arr = (Character[]) o;
			char[] _values = new char[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (char[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "char[]", e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getCustomType(String key, Class<T> classType)
	{
		Object o = mMap.get(key);
		// The cast is unchecked because T is erased, so no type test happens here; a mismatch only
		// shows as a ClassCastException where the caller uses the result, and an absent key gives
		// null.
		return (T) o;
	}

	/**
	 * 获取自定义类型数组
	 * 
	 * @param key
	 * @param classType
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] getCustomTypeArray(String key, Class<T> classType)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		try
		{
			// T[] erases to Object[], so this cast rejects only non-object arrays and non-arrays;
			// element types are not checked here.
			return (T[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, classType.getName(), e);
		}
		return null;
	}

	/**
	 * 获取double类型对象数据，没有则返回0.0
	 * 
	 * @param key
	 * @return value
	 */
	public double getDouble(String key)
	{
		return getDouble(key, 0.0);
	}

	/**
	 * 获取double类型对象数据，没有则返回value
	 * 
	 * @param key
	 * @return value
	 */
	public double getDouble(String key, double value)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return value;
		}
		try
		{
			// Like the other scalar getters, a Float under this key is not accepted as a Double
			// and yields the default.
			return (Double) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Double", value, e);
		}
		return value;
	}

	/**
	 * 获取Double[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @param defaultDoubleArray
	 * @return double[]类型数据或null
	 */
	public double[] getDoubleArray(String key, double[] defaultDoubleArray)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Double.class.equals(o.getClass().getComponentType()))
		{
			Double[] arr = (Double[]) o;
			double[] _values = new double[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (double[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "double[]", e);
		}
		return null;
	}

	/**
	 * 获取float类型对象数据，没有则返回0.0
	 * 
	 * @param key
	 * @return value
	 */
	public float getFloat(String key)
	{
		return getFloat(key, 0f);
	}

	/**
	 * 获取float类型对象数据，没有则返回value
	 * 
	 * @param key
	 * @param defaultFloat
	 * @return float
	 */
	public float getFloat(String key, float defaultFloat)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return defaultFloat;
		}
		try
		{
			// A Double stored through putDouble does not satisfy this cast, so getFloat on that
			// key returns defaultFloat.
			return (Float) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Float", defaultFloat, e);
		}
		return defaultFloat;
	}

	/**
	 * 获取Float[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @return float[]类型数据或null
	 */
	public float[] getFloatArray(String key)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Float.class.equals(o.getClass().getComponentType()))
		{
			Float[] arr = (Float[]) o;
			float[] _values = new float[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (float[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "float[]", e);
		}
		return null;
	}

	/**
	 * 获取HashMap类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @return Map类型数据或null
	 */
	public Map<?, ?> getHashMap(String key)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		try
		{
			// Accepts any Map implementation, including one placed by deserialize or putHashMap.
			return (Map<?, ?>) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Map<?,?>", e);
		}
		return null;
	}

	/**
	 * 获取int类型对象数据，没有则返回0
	 * 
	 * @param key
	 * @return value
	 */
	public int getInt(String key)
	{
		return getInt(key, 0);
	}

	/**
	 * 获取int类型对象数据，没有则返回value
	 * 
	 * @param key
	 * @param defaultInt
	 * @return value
	 */
	public int getInt(String key, int defaultInt)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return defaultInt;
		}
		try
		{
			// A Long stored through putLong, or any other non-Integer, fails this cast and yields
			// defaultInt.
			return (Integer) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Integer", defaultInt, e);
		}
		return defaultInt;
	}

	/**
	 * 获取int[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @return int[]类型数据或null
	 */
	public int[] getIntArray(String key, int[] defaultIntArray)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Integer.class.equals(o.getClass().getComponentType()))
		{
			Integer[] arr = (Integer[]) o;
			int[] _values = new int[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (int[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "int[]", e);
		}
		return null;
	}

	/**
	 * 获取Long类型对象数据，没有则返回0
	 * 
	 * @param key
	 * @return value
	 */
	public long getLong(String key)
	{
		return getLong(key, 0L);
	}

	/**
	 * 获取Long类型对象数据，没有则返回value
	 * 
	 * @param key
	 * @param defaultLong
	 * @return defaultLong
	 */
	public long getLong(String key, long defaultLong)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return defaultLong;
		}
		try
		{
			// Requires a Long; putInt("n", 5) followed by getLong("n", 9) returns 9 because the
			// stored value is an Integer.
			return (Long) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Long", defaultLong, e);
		}
		return defaultLong;
	}

	/**
	 * 获取Long[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @return long[]类型数据或null
	 */
	public long[] getLongArray(String key, long[] defaultLongArray)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Long.class.equals(o.getClass().getComponentType()))
		{
			Long[] arr = (Long[]) o;
			long[] _values = new long[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (long[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "long[]", e);
		}
		return null;
	}

	/**
	 * 获取short类型对象数据，没有则返回0
	 * 
	 * @param key
	 * @return 返回short类型数据或0
	 */
	public short getShort(String key)
	{
		return getShort(key, (short) 0);
	}

	/**
	 * 获取short类型对象数据，没有则返回defaultShort
	 * 
	 * @param key
	 * @param defaultShort
	 * @return 返回short类型数据或default
	 */
	public short getShort(String key, short defaultShort)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return defaultShort;
		}
		try
		{
			return (Short) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "Short", defaultShort, e);
		}
		return defaultShort;
	}

	/**
	 * 获取short[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @return 返回short[]类型数据或null
	 */
	public short[] getShortArray(String key)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		if (o.getClass().isArray()
				&& Short.class.equals(o.getClass().getComponentType()))
		{
			Short[] arr = (Short[]) o;
			short[] _values = new short[arr.length];
			for (int i = 0; i < arr.length; ++i)
			{
				_values[i] = arr[i];
			}
			return _values;
		}
		try
		{
			return (short[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "short[]", e);
		}
		return null;
	}

	/**
	 * 获取String类型对象数据，没有则返回空字符串
	 * 
	 * @param key
	 * @return String类型数据，没有则返回空字符串
	 */
	public String getString(String key)
	{
		return getString(key, "");
	}

	/**
	 * 获取String类型对象数据，没有则返回defaultString
	 * 
	 * @param key
	 * @param defaultString
	 * @return String类型数据，没有则返回defaultString
	 */
	public String getString(String key, String defaultString)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return defaultString;
		}
		try
		{
			// Non-String values are not converted with toString; they fail the cast and the
			// default is returned.
			return (String) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "String", defaultString, e);
		}
		return defaultString;
	}

	/**
	 * 获取String[]类型对象数据，没有则返回null
	 * 
	 * @param key
	 * @return String[]类型对象数据
	 */
	public String[] getStringArray(String key)
	{
		Object o = mMap.get(key);
		if (o == null)
		{
			return null;
		}
		try
		{
			// A String[] passes, and so does an array whose runtime component type is a subclass
			// of String; an Object[] holding strings does not.
			return (String[]) o;
		}
		catch (Exception e)
		{
			typeWarning(key, o, "String[]", e);
		}
		return null;
	}

	public void putAll(CalviLioBundle bundle)
	{
		// Entries of the argument overwrite same-named keys here; the value objects themselves are
		// shared between both bundles afterwards, not duplicated.
		mMap.putAll(bundle.mMap);
	}

	/**
	 * 将自定义类型数组添加到bundle
	 * 
	 * @param key
	 * @param customTypes
	 */
	public void putArray(String key, CalviLioTypes.ICustomType[] customTypes)
	{
		if (null == customTypes)
		{
			throw new RuntimeException("putArray : array value must not be null");
		}
		// Registration is checked on the array's declared component class, not on each element, so
		// a Foo[] requires Foo to be registered.
		Class<?> classType = customTypes.getClass().getComponentType();
		// getCustomTypeCode returning -1 is taken to mean the class has no registered code, and
		// such arrays are rejected before anything is stored.
		if (CalviLioTypes.getCustomTypeCode(classType) == -1)
		{
			throw new RuntimeException("putArray : " + classType.getName()
					+ " must register as a CustomType, see KOTypes.registerCustomType() ");
		}
		mMap.put(key, customTypes);
	} 

	/**
	 * 将Object[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putArray(String key, Object[] values)
	{
		// Unlike the primitive-array putters, null is refused here with an exception rather than
		// stored.
		if (null == values)
		{
			throw new RuntimeException("putArray : array value must not be null");
		}
		mMap.put(key, values);
	}

	/**
	 * 将bool类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putBoolean(String key, boolean value)
	{
		// Autoboxing stores a Boolean, which is the exact type getBoolean casts to.
		mMap.put(key, value);
	}

	/**
	 * 将bool[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putBooleanArray(String key, boolean[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * 将byte对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putByte(String key, byte value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将byte[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putByteArray(String key, byte[] values)
	{
		// The primitive array is stored as is and returned unchanged by getByteArray.
		mMap.put(key, values);
	}

	/**
	 * 将Byte[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putByteArray(String key, Byte[] values)
	{
		// Stores the boxed array; getByteArray converts it to byte[] on read.
		mMap.put(key, values);
	}

	/**
	 * 将char类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putChar(String key, char value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将Char[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putCharArray(String key, char[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * 将自定义类型对象添加到bundle
	 * 
	 * @param key
	 * @param customType
	 *            自定义类型对象
	 * 
	 */
	public void putCustomType(String key, CalviLioTypes.ICustomType customType)
	{
		// A null customType fails here with a NullPointerException, since the class is read before
		// any check.
		Class<?> classType = customType.getClass();
		// Same registration rule as the custom-array putArray, applied to the object's runtime
		// class.
		if (CalviLioTypes.getCustomTypeCode(classType) == -1)
		{
			throw new RuntimeException("putArray : " + classType.getName()
					+ " must register as a CustomType, see KOTypes.registerCustomType() ");
		}
		mMap.put(key, customType);
	}

	/**
	 * 将double类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putDouble(String key, double value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将double[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putDoubleArray(String key, double[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * 将float类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putFloat(String key, float value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将float[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putFloatArray(String key, float[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * 将HashMap类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putHashMap(String key, Map<?, ?> values)
	{
		if (null == values)
		{
			// Null maps are rejected, while most other putters store null silently and getters
			// then treat the key as missing.
			throw new RuntimeException("putHashMap : map value must not be null");
		}
		mMap.put(key, values);
	}

	/**
	 * 将int类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 * 
	 */
	public void putInt(String key, int value)
	{
		// Stored as Integer, so only getInt reads it back; getLong, getShort and the others return
		// their defaults for this key.
		mMap.put(key, value);
	}

	/**
	 * 将int[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putIntArray(String key, int[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * 将Long类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putLong(String key, long value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将Long[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putLongArray(String key, long[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * 将short类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putShort(String key, short value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将short[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putShortArray(String key, short[] values)
	{
		// A null array may be stored; getShortArray then returns null, as for a missing key.
		mMap.put(key, values);
	}

	/**
	 * 将String类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value)
	{
		mMap.put(key, value);
	}

	/**
	 * 将String[]类型对象数据添加到bundle
	 * 
	 * @param key
	 * @param values
	 */
	public void putStringArray(String key, String[] values)
	{
		mMap.put(key, values);
	}

	/**
	 * Bundle序列化成byte[]
	 */
	public byte[] serialize()
	{
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytesOut);

		try
		{
			// Writes all entries in one call; the boolean argument is passed straight to the
			// protocol and its meaning lies in CalviLioProtocol.
			CalviLioProtocol.serializeHashMap(dataOut, mMap, true);
		} catch (IOException e)
		{
		}

		// If an IOException occurred above it is swallowed, and whatever bytes had been written
		// before it are still returned.
		return bytesOut.toByteArray();
	}

}
