/*
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
package com.jaltavio.util;

public abstract class FUtilsBase {
}
