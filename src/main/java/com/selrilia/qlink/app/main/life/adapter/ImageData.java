/*
 * A plain data holder for one app tile: the package, display name and thumbnail URL that every
 * tile has, an optional set of market details (size, version, brief, download count, rating) and
 * the type code that separates the two kinds of tile.
 */
package com.selrilia.qlink.app.main.life.adapter;

/**
 * One app tile: an app installed on the robot (type 1003) or an app of the online market (type
 * 1004).
 */
public class ImageData {
    private String packageName;
    private String appName;
    private String thumbnailUrl;
    private String size;
    private String name;
    private String version;
    private String brief;
    private String downloadCount;
    private String average;
    private int type;

    /**
     * Covers the basic tile; the market detail fields stay null until the long constructor fills
     * them.
     */
    public ImageData(String packageName, String appName, String thumbnailUrl, int type) {
        this.packageName = packageName;
        this.appName = appName;
        this.thumbnailUrl = thumbnailUrl;
        this.type = type;
    }

    public ImageData(String packageName, String appName, String thumbnailUrl, String size, String name,
                     String version, String brief, String downloadCount, String average, int type) {
        // Delegates the four shared fields first, then adds the market details.
        this(packageName, appName, thumbnailUrl, type);
        this.size = size;
        this.name = name;
        this.version = version;
        this.brief = brief;
        this.downloadCount = downloadCount;
        this.average = average;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getBrief() {
        return brief;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getAverage() {
        return average;
    }

    public int getType() {
        return type;
    }
}
