/*
 * Holds one URL for each of five environments, read by Gson from the keys one, two, three, beta
 * and qa. The fields have getters but no setters, so values are set only through the constructor
 * or Gson.
 */
package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

/**
 * API server URLs per environment.
 */
public class ApiServerURL {
    @SerializedName("one")
    private String one;
    @SerializedName("two")
    private String two;
    @SerializedName("three")
    private String three;
    @SerializedName("beta")
    private String beta;
    @SerializedName("qa")
    private String qa;

    /**
     * Leaves every URL null until Gson fills the ones present in the JSON.
     */
    public ApiServerURL() {
    }

    public ApiServerURL(String one, String two, String three, String beta, String qa) {
        this.one = one;
        this.two = two;
        this.three = three;
        this.beta = beta;
        this.qa = qa;
    }

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getThree() {
        return three;
    }

    public String getBeta() {
        return beta;
    }

    public String getQa() {
        return qa;
    }
}
