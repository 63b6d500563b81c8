/*
 * Declares UserUtil, an empty class with no fields or methods.
 */
package com.renleren.doing.util;

public class UserUtil {
}
