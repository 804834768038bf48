package com.melrizo.player.vo;

/**
 * Sizes in bytes of a storage area or of the memory.
 */
public class StorageStat {
    public final long total;
    public final long available;
    public final long used;

    public StorageStat(long total, long available, long used) {
        this.total = total;
        this.available = available;
        this.used = used;
    }
}
