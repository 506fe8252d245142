/*
 * Encodes values into a tagged big-endian binary format and decodes them back from a ByteBuffer.
 * Writing starts at serializeHashMap, which recurses through serialize; each value can be preceded
 * by a one-byte type tag from CalviLioTypes, plus a custom code byte for registered custom types,
 * and the pNeedTypeCode flag decides whether that tag is written. Reading starts at
 * deserializeNextObject, which reads the tag and dispatches through deserialize to a per-type
 * reader. Typed arrays write their element tag once and then untagged elements, while maps and
 * object arrays tag every element, so the reader and writer must agree on this layout.
 */
package com.calvilio.engine.sdk.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class CalviLioProtocol
{	
	
	/**
	 * Rejects a decoded length that is negative or larger than the bytes left, which bounds every
	 * allocation by the buffer size; e.g. a length of 10 with 4 bytes remaining throws
	 * BufferUnderflowException. The length is returned unchanged so the check can wrap the read
	 * inline.
	 */
	private static final int checkLength( ByteBuffer pStream , int pLength )
	{
		if( pLength < 0 || pLength > pStream.remaining() )
		{
			throw new BufferUnderflowException();
		}
		return pLength;
	}
	
	/**
	 * Dispatches on a tag the caller has already consumed; pCustomTypeCode is only used for
	 * CUSTOM_TYPE. NULL and any unknown code fall to the default branch, which reads no bytes and
	 * returns null, matching serializeNull, which writes only the tag.
	 */
	private static final Object deserialize( ByteBuffer pStream , byte pTypeCode , byte pCustomTypeCode )
	{
		Object obj = null;
		switch (pTypeCode)
		{
		case CalviLioTypes.ARRAY:
			obj = deserializeArray( pStream );
			break;
		case CalviLioTypes.OBJECT_ARRAY:
			obj = deserializeObjectArray( pStream );
			break;
		case CalviLioTypes.CUSTOM_TYPE:
			obj = deserializeCustomType( pStream , pCustomTypeCode );
			break;
		case CalviLioTypes.MAP:
			obj = deserializeHashMap( pStream );
			break;
		case CalviLioTypes.BYTE_ARRAY:
			obj = deserializeByteArray( pStream );
			break;
		case CalviLioTypes.BOOLEAN:
			obj = deserializeBoolean( pStream );
			break;
		case CalviLioTypes.BYTE:
			obj = deserializeByte( pStream );
			break;
		case CalviLioTypes.CHAR:
			obj = deserializeChar( pStream );
			break;
		case CalviLioTypes.DOUBLE:
			obj = deserializeDouble( pStream );
			break;
		case CalviLioTypes.FLOAT:
			obj = deserializeFloat( pStream );
			break;
		case CalviLioTypes.INT:
			obj = deserializeInt( pStream );
			break;
		case CalviLioTypes.LONG:
			obj = deserializeLong( pStream );
			break;
		case CalviLioTypes.SHORT:
			obj = deserializeShort( pStream );
			break;
		case CalviLioTypes.STRING:
			obj = deserializeString( pStream );
			break;
		default:
			break;
		}
		return obj;
	}
	
	private static final Object deserializeArray( ByteBuffer pStream )
	{
		// The count is read as a signed short; a negative result is rejected by checkLength below.
		int length = pStream.getShort();
		// The element tag appears once for the whole array, and custom element types carry their
		// custom code right after it.
		byte itemTypeCode = pStream.get();
		byte itemCustomTypeCode = 0;
		if( itemTypeCode == CalviLioTypes.CUSTOM_TYPE )
		{
			itemCustomTypeCode = pStream.get();
		}
		// The element class sets the runtime array type; an unknown tag or unregistered custom
		// code gives null, and the method returns null after having consumed the header bytes.
		Class<?> itemClass = CalviLioTypes.getTypeClass( itemTypeCode , itemCustomTypeCode );
		if( itemClass != null )
		{
			// Every element read consumes at least one byte, so a count above the remaining bytes
			// cannot be valid.
			checkLength( pStream , length );
			Object array = Array.newInstance( itemClass , length );
			for( int i = 0 ; i < length ; i ++ )
			{
				// Elements are untagged, so the shared element tag is passed in instead of being
				// read for each item.
				Object value = deserialize( pStream , itemTypeCode , itemCustomTypeCode );
				Array.set( array , i , value );
			}
			return array;
		}
		return null;
	}
	
	private static final boolean deserializeBoolean( ByteBuffer pStream )
	{
		// Any non-zero byte is true; writeBoolean emits 1 or 0.
		return pStream.get() != 0;
	}
	
	private static final byte deserializeByte( ByteBuffer pStream )
	{
		return pStream.get();
	}
	
	private static final byte[] deserializeByteArray( ByteBuffer pStream )
	{
		// Byte arrays use a four-byte int length, unlike the two-byte lengths of the other
		// containers.
		int length = checkLength( pStream , pStream.getInt() );
		byte[] data = new byte[ length ];
		pStream.get(data);
		return data;
	}
	
	private static final char deserializeChar( ByteBuffer pStream )
	{
		return pStream.getChar();
	}
	
	private static final Object deserializeCustomType( ByteBuffer pStream , byte pCode )
	{
		// pCode was read by the caller right after the CUSTOM_TYPE tag.
		Class<?> customTypeClass = CalviLioTypes.getCustomType( pCode );
		if( customTypeClass != null )
		{
			// The payload length is an unsigned short, 0 to 65535, matching the limit in
			// serializeCustomType; the payload is consumed even if instantiation fails below,
			// keeping the buffer aligned with the next value.
			int length = checkLength( pStream , pStream.getShort() & 0xFFFF );
			byte[] data = new byte[length];
			pStream.get( data );
			try
			{
				// A fresh instance is made through the no-argument constructor, and its
				// deserialize result, which may be a different object, is the decoded value; any
				// exception during construction or decoding yields null.
				CalviLioTypes.ICustomType customType = (CalviLioTypes.ICustomType) customTypeClass.newInstance();
				return customType.deserialize( data );
			}
			catch( Exception e )
			{
				return null;
			}
		}
		return null;
	}
	
	private static final double deserializeDouble( ByteBuffer pStream )
	{
		return pStream.getDouble();
	}
	
	private static final float deserializeFloat( ByteBuffer pStream )
	{
		return pStream.getFloat();
	}
	
	private static final Map<Object , Object> deserializeHashMap( ByteBuffer pStream )
	{
		Map<Object , Object> map = new HashMap<Object , Object>();
		// Entries are read key first, then value, each fully tagged, in the order serializeHashMap
		// writes them; a repeated key keeps the later value.
		int length = pStream.getShort();
		for( int i = 0 ; i < length ; i ++ )
		{
			Object key = deserializeNextObject( pStream );
			Object value = deserializeNextObject( pStream );
			map.put( key , value );
		}
		return map;
	}
	
	private static final int deserializeInt( ByteBuffer pStream )
	{
		return pStream.getInt();
	}
	
	private static final long deserializeLong( ByteBuffer pStream )
	{
		return pStream.getLong();
	}
	
	public static final Object deserializeNextObject( ByteBuffer pStream )
	{
		// The tag byte comes first, then a custom code byte only for CUSTOM_TYPE, then the value
		// body.
		byte typeCode = pStream.get();
		byte customTypeCode = 0;
		if( typeCode == CalviLioTypes.CUSTOM_TYPE )
		{
			customTypeCode = pStream.get();
		}
		return deserialize( pStream , typeCode , customTypeCode );
	}
	
	private static final Object[] deserializeObjectArray( ByteBuffer pStream )
	{
		// Each element is self-tagged, so elements may be of mixed types, including null.
		int length = checkLength( pStream , pStream.getShort() );
		Object[] array = new Object[ length ];
		for( int i = 0 ; i < length ; i ++ )
		{
			array[ i ] = deserializeNextObject( pStream );
		}
		return array;
	}
	
	private static final short deserializeShort( ByteBuffer pStream )
	{
		return pStream.getShort();
	}
	
	/**
	 * The bytes are decoded as modified UTF-8, matching writeUTF.
	 */
	private static final String deserializeString( ByteBuffer pStream )
	{
		// readUTF expects a two-byte length prefix, so the unsigned length is rebuilt in front of
		// the payload; e.g. length 300 becomes bytes 0x01, 0x2C followed by the 300 payload bytes.
		int length = checkLength( pStream , pStream.getShort() & 0xFFFF );
		byte[] data = new byte[ length + 2 ];
		data[ 0 ] = (byte) ( length >> 8 );
		data[ 1 ] = (byte) length;
		pStream.get( data , 2 , length );
		try
		{
			return new DataInputStream( new ByteArrayInputStream( data ) ).readUTF();
		}
		catch( IOException e )
		{
			// Malformed modified UTF-8 surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException( e );
		}
	}
	
	/**
	 * Picks the writer from the value's runtime class via getTypeCode, and unregistered classes
	 * throw. pNeedTypeCode is false for elements of a typed array, whose tag was written once up
	 * front.
	 */
	private static final void serialize(DataOutputStream pStream, Object pValue, boolean pNeedTypeCode) throws IOException
	{
		if (pValue == null)
		{
			serializeNull( pStream , pNeedTypeCode );
		}
		else
		{
			byte typeCode = CalviLioTypes.getTypeCode( pValue.getClass() );
			if (typeCode == CalviLioTypes.UNDEFINED)
			{
				throw new RuntimeException("serializeArray : Can not sirialize object [" + pValue.getClass().getName() + "] type undefined");
			}
			switch (typeCode)
			{
			case CalviLioTypes.ARRAY:
				serializeArray(pStream, pValue, pNeedTypeCode);
				break;
			case CalviLioTypes.OBJECT_ARRAY:
				serializeObjectArray(pStream, pValue, pNeedTypeCode);
				break;
			case CalviLioTypes.BYTE_ARRAY:
				if ((pValue instanceof byte[]))
				{
					serializeByteArray(pStream, (byte[]) pValue, pNeedTypeCode);
				}
				else if ((pValue instanceof Byte[]))
				{
					serializeByteArray(pStream, (Byte[]) pValue, pNeedTypeCode);
				}
				break;
			case CalviLioTypes.BYTE:
				// Values are narrowed through Number, so any Number subclass that getTypeCode maps
				// to this tag takes the same path.
				serializeByte(pStream, ((Number) pValue).byteValue(), pNeedTypeCode);
				break;
			case CalviLioTypes.SHORT:
				serializeShort(pStream, ((Number) pValue).shortValue(), pNeedTypeCode);
				break;
			case CalviLioTypes.INT:
				serializeInt(pStream, ((Number) pValue).intValue(), pNeedTypeCode);
				break;
			case CalviLioTypes.LONG:
				serializeLong(pStream, ((Number) pValue).longValue(), pNeedTypeCode);
				break;
			case CalviLioTypes.FLOAT:
				serializeFloat(pStream, ((Number) pValue).floatValue(), pNeedTypeCode);
				break;
			case CalviLioTypes.DOUBLE:
				serializeDouble(pStream, ((Number) pValue).doubleValue(), pNeedTypeCode);
				break;
			case CalviLioTypes.CHAR:
				serializeChar(pStream, (Character) pValue, pNeedTypeCode);
				break;
			case CalviLioTypes.BOOLEAN:
				serializeBoolean(pStream, (Boolean) pValue, pNeedTypeCode);
				break;
			case CalviLioTypes.STRING:
				serializeString(pStream, (String) pValue, pNeedTypeCode);
				break;
			case CalviLioTypes.MAP:
				serializeHashMap(pStream, (Map<?, ?>) pValue, pNeedTypeCode);
				break;
			case CalviLioTypes.CUSTOM_TYPE:
				serializeCustomType(pStream, pValue, pNeedTypeCode);
				break;
			}
		}
	}
	
	/**
	 * Writes a typed array: an optional ARRAY tag, a short count, one element tag (plus a custom
	 * code for custom elements), then each element without its own tag. Primitive component types
	 * map to their wrapper tags, e.g. int[] gives INT.
	 */
	private static final void serializeArray( DataOutputStream pStream , Object pArray , boolean pNeedTypeCode ) throws IOException
	{
		if( pArray == null || ! pArray.getClass().isArray() )
		{
			throw new UnsupportedOperationException( "serializeArray : pValue must be a array!" );
		}
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.ARRAY );
		}
		int length = Array.getLength( pArray );
		// Only the low 16 bits of the length are written.
		pStream.writeShort( length );
		Class<?> itemType = pArray.getClass().getComponentType();
		byte itemTypeCode = CalviLioTypes.getTypeCode( itemType );
		if( itemTypeCode == CalviLioTypes.UNDEFINED )
		{
			throw new RuntimeException("serializeArray : Can not sirialize object [" + itemType.getName() + "] type undefined");
		}
		pStream.writeByte( itemTypeCode );
		if( itemTypeCode == CalviLioTypes.CUSTOM_TYPE )
		{
			pStream.writeByte( CalviLioTypes.getCustomTypeCode( pArray.getClass().getComponentType() ) );
		}
		for( int i = 0 ; i < length ; i ++ )
		{
			Object item = Array.get( pArray , i );
			// Untagged elements cannot encode null, so null slots become the element type's
			// default; e.g. a String[] of "a" and null writes "a" then "". If the type has no
			// default, serialization throws.
			if( item == null )
			{
				item = CalviLioTypes.getTypeDefaultValue( itemTypeCode , itemType );
			}
			if( item == null )
			{
				throw new RuntimeException("serializeArray : Can not sirialize object [" + pArray + "] has null item that can not get a default value");
			}
			serialize( pStream , item , false );
		}
	}
	
	private static final void serializeBoolean( DataOutputStream pStream , boolean pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.BOOLEAN );
		}
		pStream.writeBoolean( pValue );
	}
	
	private static final void serializeByte( DataOutputStream pStream , byte pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.BYTE );
		}
		pStream.writeByte( pValue );
	}
	
	private static final void serializeByteArray( DataOutputStream pStream , byte[] pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode)
		{
			pStream.writeByte( CalviLioTypes.BYTE_ARRAY );
		}
		// A four-byte length, read back by deserializeByteArray.
		pStream.writeInt( pValue.length );
		pStream.write( pValue );
	}
	
	private static final void serializeByteArray( DataOutputStream pStream , Byte[] pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.BYTE_ARRAY );
		}
		pStream.writeInt( pValue.length );
		for( Byte b : pValue )
		{
			// A null Byte is written as 0, since the raw byte layout has no null marker.
			if( b == null )
			{
				pStream.writeByte( 0 );
			}
			else
			{
				pStream.writeByte( b );
			}
		}
	}
	
	private static final void serializeChar( DataOutputStream pStream , char pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.CHAR );
		}
		pStream.writeChar( pValue );
	}
	
	private static final void serializeCustomType( DataOutputStream pStream , Object pValue , boolean pNeedTypeCode )
	{
		byte code = CalviLioTypes.getCustomTypeCode( pValue.getClass() );
		if( code >= 0 )
		{
			byte[] data = ((CalviLioTypes.ICustomType) pValue).serialize();
			// Short.MAX_VALUE * 2 + 1 is 32767 * 2 + 1 = 65535, so payloads over 65535 bytes are
			// rejected.
			if( data == null || data.length > Short.MAX_VALUE * 2 + 1 )
			{
				throw new UnsupportedOperationException( "CustomType [" + pValue + "].serialize() must return a non-null byte array, and its size must be less than 65535!" );
			}
			try
			{
				if( pNeedTypeCode )
				{
					pStream.writeByte( CalviLioTypes.CUSTOM_TYPE );
					pStream.writeByte( code );
				}
				// The length is written as a short; values from 32768 to 65535 produce the same
				// two bytes that deserializeCustomType reads back as unsigned.
				pStream.writeShort( data.length );
				pStream.write( data );
			}
			catch( IOException e )
			{
				// This method declares no checked exceptions, so IOException is wrapped.
				throw new RuntimeException( e );
			}
		}
	}
	
	private static final void serializeDouble( DataOutputStream pStream , double pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.DOUBLE );
		}
		pStream.writeDouble( pValue );
	}
	
	private static final void serializeFloat( DataOutputStream pStream , float pValue , boolean pNeedTypeCode) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.FLOAT );
		}
		pStream.writeFloat( pValue );
	}
	
	/**
	 * Public entry point for writing: an optional MAP tag, a short entry count, then each key and
	 * its value fully tagged, so entries may hold any supported type, including null.
	 */
	public static final void serializeHashMap( DataOutputStream pStream , Map<?, ?> pMap , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.MAP );
		}
		pStream.writeShort( pMap.size() );
		for( Object key : pMap.keySet() )
		{
			serialize( pStream , key , true);
			serialize( pStream , pMap.get(key) , true);
		}
	}
	
	private static final void serializeInt( DataOutputStream pStream , int pValue , boolean pNeedTypeCode) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.INT );
		}
		pStream.writeInt( pValue );
	}
	
	private static final void serializeLong( DataOutputStream pStream , long pValue , boolean pNeedTypeCode) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.LONG );
		}
		pStream.writeLong( pValue );
	}
	
	/**
	 * With a tag, null is the single NULL byte; without one, nothing is written.
	 */
	private static final void serializeNull( DataOutputStream pStream , boolean pNeedTypeCode) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.NULL );	
		}
	}
	
	/**
	 * Writes arrays whose component type is Object; every element carries its own tag, so nulls
	 * and mixed types are kept, unlike in serializeArray.
	 */
	private static final void serializeObjectArray( DataOutputStream pStream , Object pArray , boolean pNeedTypeCode) throws IOException
	{
		if( pArray == null || ! pArray.getClass().isArray() )
		{
			throw new UnsupportedOperationException( "serializeObjectArray : pValue must be a array!" );
		}
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.OBJECT_ARRAY );
		}
		int length = Array.getLength( pArray );
		pStream.writeShort( length );
		for( int i = 0 ; i < length ; i ++ )
		{
			serialize( pStream , Array.get( pArray , i ) , true );
		}
	}
	
	private static final void serializeShort( DataOutputStream pStream , short pValue , boolean pNeedTypeCode) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.SHORT );
		}
		pStream.writeShort( pValue );
	}
	
	private static final void serializeString( DataOutputStream pStream , String pValue , boolean pNeedTypeCode ) throws IOException
	{
		if( pNeedTypeCode )
		{
			pStream.writeByte( CalviLioTypes.STRING );
		}
		// A null String is written as an empty string, so it reads back as "". writeUTF emits a
		// two-byte length plus modified UTF-8 and throws UTFDataFormatException past 65535 encoded
		// bytes.
		pStream.writeUTF( pValue == null? "" : pValue );
	}
}
