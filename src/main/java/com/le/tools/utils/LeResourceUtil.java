/*
 * Resolves resource ids either from ids the caller passes in or by name at run time. When
 * IS_USE_LOCAL_RESOURCE is true, every getter returns the defId it was given. Otherwise it looks
 * the name up under a resource type in the context's package. Plain types go through
 * Resources.getIdentifier, and styleables go through reflection on the package's R class.
 */
package com.le.tools.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class LeResourceUtil {
	/**
	 * Static and false by default, so lookup by name is used until setIsUseLocalResource(true) is
	 * called.
	 */
	private static boolean IS_USE_LOCAL_RESOURCE = false;

	private static int getIdentifier(Context context, String name, String fxID) {
		// getIdentifier returns 0 when no resource with that name and type exists in the package.
		return context.getResources().getIdentifier(name, fxID, context.getPackageName());
	}

	public static int getAnimResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "anim");
	}

	public static int getColorResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "color");
	}

	public static int getAttrResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "attr");
	}

	public static int getDimenResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "dimen");
	}

	public static int getDrawableResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "drawable");
	}

	public static int getIdResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "id");
	}

	public static int getMipmapResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "mipmap");
	}

	public static int getLayoutResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "layout");
	}

	public static int getStringResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "string");
	}

	public static int getStyleResource(Context context, int defId, String name) {
		return IS_USE_LOCAL_RESOURCE ? defId : getIdentifier(context, name, "style");
	}

	public static void setIsUseLocalResource(boolean bool) {
		IS_USE_LOCAL_RESOURCE = bool;
	}

	/**
	 * 反射方式获取Styleable.
	 */
	private static Object getResourceId(Context context, String name, String class_ex) {
		// The R class is loaded as packageName + ".R", and its nested classes are searched by
		// simple name, such as "styleable".
		String fullName = context.getPackageName()+".R";
		Class<?>[] classes = null;
		try {
			classes = Class.forName(fullName).getClasses();
			for (Class<?> aClass : classes) {
				if (aClass.getSimpleName().equals(class_ex)) {
					for (Field field : aClass.getFields()) {
						if (field.getName().equals(name)) {
							// The field is static, so null is passed as the receiver; the result
							// is an Integer for a single index or an int[] for an array.
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception ignored) {
			// Any failure, such as the R class not being found, ends in a null result.
			ignored.printStackTrace();
		}
		return null;
	}

	public static int getStyleable(Context context, int styleable_fxID, String name) {
		int result = -1;
		if (!IS_USE_LOCAL_RESOURCE) {
			Object o = getResourceId(context, name, "styleable");
			// A missing name yields -1 rather than 0; the field must hold an Integer for the cast
			// to succeed.
			result = o != null ? (Integer) o : -1;
		} else {
			result = styleable_fxID;
		}
		return result;
	}

	public static int[] getStyleableArray(Context context, int[] styleable_fxID, String name) {
		// Returns null when the name is not found under styleable.
		return IS_USE_LOCAL_RESOURCE ? styleable_fxID : (int[]) getResourceId(context, name, "styleable");
	}
}
