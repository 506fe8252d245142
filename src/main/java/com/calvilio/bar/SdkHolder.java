/*
 * Declares an empty final class with no fields or methods, which cannot be subclassed.
 */
package com.calvilio.bar;

public final class SdkHolder
{
}
