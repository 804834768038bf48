package com.melrizo.player.vo;

import java.io.Serializable;

import w3.c_2;

/**
 * CurrentSelectionDate of Device.
 */
public class CurrentSelectionDate implements Serializable {
  /**
   * A boxed Long, so an absent value stays null rather than 0, and readers must null-check it.
   */
  @c_2("$date")
  public Long date;
}
