/*
 * Declares an empty class with no fields or methods.
 */
package com.welrovo.MoForMobile.Services;

public class MovieUploader {
}
