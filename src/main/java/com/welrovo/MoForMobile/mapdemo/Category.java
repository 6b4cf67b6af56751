/*
 * Holds a category title, set through the package-private constructor.
 */
package com.welrovo.MoForMobile.mapdemo;

public class Category {
  String mTitle;


  Category(String title) {
    mTitle = title;
  }
}
