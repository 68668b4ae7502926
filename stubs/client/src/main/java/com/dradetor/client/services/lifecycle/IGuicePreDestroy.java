/*
 * Stand-in: a service that a context's destroy runs, lowest sort order first.
 */
package com.dradetor.client.services.lifecycle;

public interface IGuicePreDestroy<J extends IGuicePreDestroy<J>> {
    void onDestroy();

    Integer shutdownSortOrder();
}
