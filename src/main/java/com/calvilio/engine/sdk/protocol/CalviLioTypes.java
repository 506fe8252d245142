/*
 * Defines the one-byte type tags of the wire format and the lookups between tags and Java classes
 * that the protocol reader and writer share. Built-in types are fixed, while custom types are
 * added through registerCustomType into two static maps that are filled together, one from custom
 * code to class and one back. getTypeCode picks the tag for a class when writing, getTypeClass
 * gives the element class when reading a typed array, and getTypeDefaultValue fills null slots of
 * typed arrays. Custom types must be registered under the same code on both ends before their
 * values are written or read.
 */
package com.calvilio.engine.sdk.protocol;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class CalviLioTypes
{
	/**
	 * Returned by getTypeCode for classes with no encoding.
	 */
	public static final byte UNDEFINED = -1;
	public static final byte NULL = 42;
	public static final byte ARRAY = 80;
	public static final byte OBJECT_ARRAY = 81;
	public static final byte CUSTOM_TYPE = 83;
	public static final byte MAP = 82;
	public static final byte BYTE_ARRAY = 79;
	public static final byte BOOLEAN = 71;
	public static final byte BYTE = 70;
	public static final byte CHAR = 77;
	public static final byte DOUBLE = 76;
	public static final byte FLOAT = 75;
	public static final byte INT = 73;
	public static final byte LONG = 74;
	public static final byte SHORT = 72;
	public static final byte STRING = 78;
	/**
	 * Maps registered custom codes to classes; TYPE_MAP holds the reverse, and both are written
	 * only in registerCustomType.
	 */
	@SuppressLint("UseSparseArrays")
	private static final Map<Byte, Class<?>> CODE_MAP = new HashMap<Byte, Class<?>>();
	private static final Map<Class<?>, Byte> TYPE_MAP = new HashMap<Class<?>, Byte>();
	
	public static final Class<?> getCustomType( byte pCode ) {
		return CODE_MAP.get( pCode );
	}
	
	public static final byte getCustomTypeCode( Class<?> pType ) {
		// -1 marks an unregistered class.
		return TYPE_MAP.containsKey( pType )? TYPE_MAP.get( pType ) : -1;
	}
	
	/**
	 * Gives the Java element class for a typed-array tag. ARRAY maps to Object[].class, primitives
	 * map to their wrappers, and an unknown tag or unregistered custom code gives null.
	 */
	public static final Class<?> getTypeClass( byte pTypeCode , byte pCustomCode )
	{
		switch( pTypeCode )
		{
		case CalviLioTypes.ARRAY:
		case CalviLioTypes.OBJECT_ARRAY:
			return Object[].class;
		case CalviLioTypes.BOOLEAN:
			return Boolean.class;
		case CalviLioTypes.BYTE:
			return Byte.class;
		case CalviLioTypes.CHAR:
			return Character.class;
		case CalviLioTypes.DOUBLE:
			return Double.class;
		case CalviLioTypes.FLOAT:
			return Float.class;
		case CalviLioTypes.INT:
			return Integer.class;
		case CalviLioTypes.LONG:
			return Long.class;
		case CalviLioTypes.SHORT:
			return Short.class;
		case CalviLioTypes.BYTE_ARRAY:
			return Byte[].class;
		case CalviLioTypes.STRING:
			return String.class;
		case CalviLioTypes.MAP:
			return HashMap.class;
		case CalviLioTypes.CUSTOM_TYPE:
			return CalviLioTypes.getCustomType( pCustomCode );
		}
		return null;
	}
	
	/**
	 * Primitives and their wrappers share a tag, and any Map implementation is MAP. Arrays split
	 * by component type: Byte[] is BYTE_ARRAY, Object[] is OBJECT_ARRAY, and every other array,
	 * including byte[] and String[], is ARRAY. Any other class is CUSTOM_TYPE only if registered,
	 * otherwise -1.
	 */
	public static final byte getTypeCode( Class<?> pType )
	{
		byte code;
		if( Byte.class.equals( pType ) || byte.class.equals( pType ) ) {
			code = CalviLioTypes.BYTE;
		}
		else if( Boolean.class.equals( pType ) ||  boolean.class.equals( pType )) {
			code = CalviLioTypes.BOOLEAN;
		}
		else if( Short.class.equals( pType ) || short.class.equals( pType )) {
			code = CalviLioTypes.SHORT;
		}
		else if( Integer.class.equals( pType ) || int.class.equals( pType ) ) {
			code = CalviLioTypes.INT;
		}
		else if( Long.class.equals( pType ) || long.class.equals( pType ) ) {
			code = CalviLioTypes.LONG;
		}
		else if( Float.class.equals( pType ) || float.class.equals( pType ) ) {
			code = CalviLioTypes.FLOAT;
		}
		else if( Character.class.equals( pType ) || char.class.equals( pType ) ) {
			code = CalviLioTypes.CHAR;
		}
		else if( Double.class.equals( pType ) || double.class.equals( pType ) ) {
			code = CalviLioTypes.DOUBLE;
		}
		else if( String.class.equals( pType ) ) {
			code = CalviLioTypes.STRING;
		}
		else if( Map.class.equals( pType ) || Map.class.isAssignableFrom( pType )) {
			code = CalviLioTypes.MAP;
		}
		else if( pType.isArray() ){
			Class<?> itemType = pType.getComponentType();
			code = ( Byte.class.equals( itemType ) )? CalviLioTypes.BYTE_ARRAY :
					( (Object.class.equals( itemType ))? CalviLioTypes.OBJECT_ARRAY : CalviLioTypes.ARRAY ); 
		}
		else {
			code = TYPE_MAP.containsKey( pType )? CalviLioTypes.CUSTOM_TYPE : -1;
		}
		return code;
	}
	
	public static final Object getTypeDefaultValue( byte pTypeCode , Class<?> pCustomType )
	{
		Object defaultValue = null;
		
		switch( pTypeCode )
		{
		case CalviLioTypes.ARRAY:
		case CalviLioTypes.OBJECT_ARRAY:
			defaultValue = new Object[0];
			break;
		case CalviLioTypes.BOOLEAN:
			defaultValue = false;
			break;
		case CalviLioTypes.BYTE:
			defaultValue = Byte.valueOf( "0" );
			break;
		case CalviLioTypes.CHAR:
			defaultValue = (char) 0;
			break;
		case CalviLioTypes.DOUBLE:
			defaultValue = 0.0;
			break;
		case CalviLioTypes.FLOAT:
			defaultValue = 0f;
			break;
		case CalviLioTypes.INT:
			defaultValue = 0;
			break;
		case CalviLioTypes.LONG:
			defaultValue = 0l;
			break;
		case CalviLioTypes.SHORT:
			defaultValue = Short.valueOf( "0" );
			break;
		case CalviLioTypes.BYTE_ARRAY:
			defaultValue = new Byte[0];
			break;
		case CalviLioTypes.STRING:
			defaultValue = "";
			break;
		case CalviLioTypes.MAP:
			defaultValue = new HashMap<Object , Object>();
			break;
		// The instance comes from the no-argument constructor; if that fails, the default stays
		// null, which makes serializeArray throw.
		case CalviLioTypes.CUSTOM_TYPE:
			try
			{
				defaultValue = pCustomType.newInstance();
			} catch (Exception e) {
			}
			break;
		}
		
		return defaultValue;
	}
	
	/**
	 * Requires the class to implement ICustomType. If the code or the class is already registered,
	 * the maps are left unchanged without error, so the first registration wins.
	 */
	public static final void registerCustomType( byte pCode , Class<?> pType )
	{
		if( pType == null || ! ( ICustomType.class.isAssignableFrom( pType ))) {
			throw new IllegalArgumentException( "pType should not be null and must implements KOProtocol.ICustomType" );
		}
		if( ! CODE_MAP.containsKey( pCode ) && ! TYPE_MAP.containsKey( pType )) {
			CODE_MAP.put( pCode , pType );
			TYPE_MAP.put( pType , pCode );
		}
	}
	
	/**
	 * serialize must return a non-null array of at most 65535 bytes. deserialize is called on a
	 * freshly constructed instance, and its return value, not the instance, is the decoded object.
	 */
	public static abstract interface ICustomType
	{
		public abstract byte[] serialize();
		public abstract Object deserialize( byte[] pData );
	}
}
