/*
 * Holds screen metrics, page URLs, the Google sign-in request code and hex color strings as static
 * fields read across the SDK.
 */
package com.calsaza.sdk.models;

/**
 * Shared mutable UI settings; isGuest, isInstalled and the three page URLs are overwritten by
 * SDKUtil.loadGameInfos.
 */
public class UiConfig {

    public static int screenOrientation;
    public static int screenWidth;
    public static int screenHeight;
    public static String pageText="";
    public static String pageTerm="https://gameportal.example/404";
    public static String pagePolicy="https://gameportal.example/404";
    public static String pageBanner="https://gameportal.example/404";
    public static boolean isGuest;
    public static boolean isInstalled;
    public static int googleSignInRequestCode=911;
    public static String textColorLight="#FFFFFF";
    /**
     * An #AARRGGBB value: alpha 0x77 is 119 of 255, about 47% opaque black.
     */
    public static String overlayColor ="#77000000";
    public static String textColorDark="#222222";
    public static String buttonTextColor="#FFFFFF";
    public static String hintColor="#7a7a78";
    public static String accentColor="#3196FE";
    public static String alertColor="#E26900";
}
