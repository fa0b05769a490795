package com.zallelix.xcahost.os;

public class OS
{
    /**
     * ModuleHandler.init reads market, so set it before init.
     */
    public enum AppMarket
    {
        Google,
        Amazon
    }

    /**
     * The store that distributes the app; it picks the in-app purchase module.
     */
    public static AppMarket market = AppMarket.Google;
}
