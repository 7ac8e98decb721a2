/*
 * Types whose held state can be dropped through a single clear call.
 */
package com.jalvedex.resource;

public interface Resettable {
    void clear();
}
