/*
 * Declares a single method that returns a value as an array of bytes.
 */
package com.mitetra.convertermp3.http;

public interface JsonValueInterface
{
    public byte[] getEscapedJsonValue();
}
