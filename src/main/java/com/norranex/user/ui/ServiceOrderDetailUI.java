/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package com.norranex.user.ui;

public class ServiceOrderDetailUI  {

}
