package com.melrizo.player.vo;

import java.io.Serializable;

/**
 * Which devices a playlist option applies to. Kept as received.
 */
public class ApplyToData implements Serializable {
}
