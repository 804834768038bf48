/*
 * Holds the value of a JSON object's "$date" key as a nullable Long through Gson.
 */
package com.melrizo.player.vo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * CurrentSelectionDate of Device.
 */
public class CurrentSelectionDate implements Serializable {
  @SerializedName("$date")
  public Long date;
}
