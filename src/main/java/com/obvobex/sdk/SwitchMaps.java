/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvobex.sdk;

public class SwitchMaps {
}
