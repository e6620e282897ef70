package com.bralerix.plugin.kika.model.app;

/**
 * The theme API's reply envelope.
 */
public class ResultData<T> {
    /**
     * Gson leaves this null when the reply has no data field.
     */
    public T data;
}
