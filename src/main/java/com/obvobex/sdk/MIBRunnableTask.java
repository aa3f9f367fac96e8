/*
 * Marker interface that adds nothing to Runnable beyond its own type.
 */
package com.obvobex.sdk;

public
interface MIBRunnableTask extends Runnable {
}
