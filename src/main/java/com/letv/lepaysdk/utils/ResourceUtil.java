package com.letv.lepaysdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Finds the SDK's resources by name in the host application's package, so the SDK code carries
 * no compiled R ids. A name that does not exist gives 0 (styleables: -1 or null).
 */
public class ResourceUtil {

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getAnimResource(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getColorResource(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getDimenResource(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	public static int getDrawableResource(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getIdResource(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutResource(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringResource(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleResource(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	/**
	 * Styleables have no identifier of their own, so they are read from the static fields of
	 * &lt;package&gt;.R$styleable. Returns null when the class or field is missing.
	 */
	private static Object getStyleableField(Context context, String name) {
		try {
			Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
			Field field = styleable.getField(name);
			return field.get(null);
		} catch (Exception e) {
			LOG.logE("styleable not found: " + name);
		}
		return null;
	}

	/**
	 * The index of one attribute in its styleable group, -1 when not found.
	 */
	public static int getStyleable(Context context, String name) {
		Object value = getStyleableField(context, name);
		return value instanceof Integer ? (Integer) value : -1;
	}

	/**
	 * The attribute array of a styleable group, null when not found.
	 */
	public static int[] getStyleableArray(Context context, String name) {
		Object value = getStyleableField(context, name);
		return value instanceof int[] ? (int[]) value : null;
	}
}
