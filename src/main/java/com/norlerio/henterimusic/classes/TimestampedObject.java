/*
 * Pairs any object with the System.nanoTime reading taken when it is wrapped.
 */
package com.norlerio.henterimusic.classes;

public class TimestampedObject {
    public Object object;
    public long uptime;

    public TimestampedObject(Object object) {
        this.object = object;
        this.uptime = System.nanoTime();
    }
}
