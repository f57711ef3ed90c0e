/*
 * Holds the name string of a custom C2D_MESSAGE permission scoped to this package.
 */
package com.obtabex.etchetag;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obtabex.etchetag.permission.C2D_MESSAGE";
  }
}
