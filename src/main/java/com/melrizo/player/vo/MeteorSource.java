package com.melrizo.player.vo;

import java.io.Serializable;

/**
 * Base of records that arrive from the server's document store.
 */
public abstract class MeteorSource implements Serializable {
}
