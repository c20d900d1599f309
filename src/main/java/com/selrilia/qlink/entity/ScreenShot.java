package com.selrilia.qlink.entity;

/**
 * A picture of the phone offered as avatar. checked is 1 when it is chosen, else 0.
 */
public class ScreenShot {
    private String filePath;
    private int checked;

    public ScreenShot(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int isChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
