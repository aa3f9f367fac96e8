/*
 * Abstract unit of work whose single execute step may fail with MIBException.
 */
package com.obvobex.sdk;

abstract public class MIBAction {
    public abstract void execute() throws MIBException;
}
