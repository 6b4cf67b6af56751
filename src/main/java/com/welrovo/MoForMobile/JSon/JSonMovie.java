/*
 * Declares an empty class with no fields or methods.
 */
package com.welrovo.MoForMobile.JSon;

public class JSonMovie {
}
