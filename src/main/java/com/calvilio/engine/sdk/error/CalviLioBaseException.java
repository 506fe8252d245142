/*
 * Unchecked common parent for SDK errors, so throwing it needs no throws clause.
 */
package com.calvilio.engine.sdk.error;

public class CalviLioBaseException extends RuntimeException {
}
