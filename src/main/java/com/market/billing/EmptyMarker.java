/*
 * Declares an empty public class with no fields or methods.
 */
package com.market.billing;

public class EmptyMarker {
}
