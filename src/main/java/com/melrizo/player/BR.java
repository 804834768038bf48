package com.melrizo.player;

/**
 * Ids of the binding variables, in alphabetical order; 0 stands for all of them.
 */
public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int errorMessage = 2;

  public static final int errorObject = 3;

  public static final int viewModel = 4;
}
