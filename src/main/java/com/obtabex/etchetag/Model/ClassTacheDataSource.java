/*
 * Declares an empty class with no fields or methods.
 */
package com.obtabex.etchetag.Model;

public class ClassTacheDataSource {
}
