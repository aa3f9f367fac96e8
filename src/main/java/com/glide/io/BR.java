/*
 * Binding resource ids; only _all, the id that means every bound property.
 */
package com.glide.io;

public class BR {
  public static final int _all = 0;
}
