/*
 * An IOException subtype that carries only a message and adds no state of its own.
 */
package com.mitetra.convertermp3.http;

import java.io.IOException;

public class Base64DataException extends IOException {


    public Base64DataException(String message)
    {
        super(message);
    }


}
