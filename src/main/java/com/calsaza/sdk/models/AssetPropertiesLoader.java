/*
 * Reads a named asset as UTF-8 text and parses it into java.util.Properties, returning null
 * instead of throwing when the asset cannot be opened or read.
 */
package com.calsaza.sdk.models;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

public class AssetPropertiesLoader {
    public Properties loadProperties(Context context, String propertiesFileName)  {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(propertiesFileName);
            Properties properties = new Properties();
            try {
                properties.load(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            } finally {
                inputStream.close();
            }
            return properties;
        } catch (IOException e) {
            // Callers get null rather than an empty Properties for a missing asset or a read
            // error, so they must check for null.
            return null;
        }
    }
}
