package com.privavik.eclipse.core.util;

/**
 * Holds one value, so an inner class can hand a result back.
 */
public class ValueHolder<T>
{
    /**
     * Null until setValue is called.
     */
    private T value;

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
