package com.calvilio.callback;

/**
 * The result of a CalviLio SDK call, as handed to the game: onSuccess with the reply as JSON text
 * and as an object, or onFail with an error code and message.
 *
 * @param <T> the result type
 */
public abstract class ApiResponseFormatter<T> {

    public abstract void onSuccess(String json, T result);

    public abstract void onFail(int code, String message);
}
