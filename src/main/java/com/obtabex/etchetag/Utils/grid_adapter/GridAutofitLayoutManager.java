/*
 * Declares an empty class with no fields or methods.
 */
package com.obtabex.etchetag.Utils.grid_adapter;

public class GridAutofitLayoutManager {
}
