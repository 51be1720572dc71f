/*
 * Holds one shared lock object so it can be passed around.
 */
package com.obvovan.printservice;

class LockClass {

    public final Object lock;

    public LockClass(Object lock) {
        this.lock = lock;
    }
}
