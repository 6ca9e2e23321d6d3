/*
 * Static, reassignable settings: an application identifier and the base server URL.
 */
package com.branezo.asnic;

public class Config {
    public static  String APPID = "YOUR_APP_ID";
    public static  String BASEURL ="http://203.0.113.10:81/";
}
