/*
 * Loads the system partition's build.prop into a Properties map once, when the object is created,
 * and answers key lookups from that map. newInstance throws IOException if the file cannot be
 * opened or read, and the stream is closed in both cases.
 */
package com.selrilia.qlink.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取系统的build.prop
 */
public class BuildProperties {
    private final Properties mProperties;

    private BuildProperties() throws IOException {
        mProperties = new Properties();
        FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            mProperties.load(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }

    /**
     * 释放读取的属性
     */
    public void close() {
        // After close, every getProperty call returns its default value.
        mProperties.clear();
    }
}
