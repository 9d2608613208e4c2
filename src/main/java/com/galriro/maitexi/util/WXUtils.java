/*
 * Declares an empty class with no members.
 */
package com.galriro.maitexi.util;

public class WXUtils {
}
