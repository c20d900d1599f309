/*
 * Holds a pushed service message: the sender's package, module, service name and company at the
 * top level, plus the card content that comes from the nested app_data object. Every field is
 * stored as given through plain setters. Digest and effective can be set, but this class offers no
 * getter for them.
 */
package com.selrilia.qlink.entity.chat;

/**
 * A message of the MPS push service. JSON keys: pkg_name, module, mps_name, company and in
 * app_data: cover, name, digest, effective, html, flag.
 */
public class MpsChat extends BaseChat {
    /**
     * Filled from the JSON key pkg_name.
     */
    private String packageName;
    private String module;
    /**
     * Filled from the JSON key mps_name.
     */
    private String mpsName;
    private String company;
    /**
     * This field and the ones after it come from the nested app_data object, not from the top
     * level.
     */
    private String cover;
    private String name;
    private String digest;
    /**
     * Kept as a long with no unit fixed here; 0 until set.
     */
    private long effective;
    /**
     * Filled from the app_data key html.
     */
    private String link;
    /**
     * 5 = locked.
     */
    private int flag;

    public MpsChat() {
    }

    public MpsChat(BaseChat chat) {
        super(chat);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMpsName() {
        return mpsName;
    }

    public void setMpsName(String mpsName) {
        this.mpsName = mpsName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setEffective(long effective) {
        this.effective = effective;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Stored as given, with no range check, so any int is kept unchanged.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }
}
