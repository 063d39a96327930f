/*
 * Declares a single no-argument callback, onFinished, for implementers to receive.
 */
package com.norletix.health.b;

public interface LoadListener
{

    public void onFinished();
}
