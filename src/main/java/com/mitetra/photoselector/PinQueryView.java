/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.mitetra.photoselector;

public class PinQueryView {
}
