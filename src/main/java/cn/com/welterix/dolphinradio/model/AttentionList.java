/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.welterix.dolphinradio.model;

public class AttentionList {
}
