package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

/**
 * One row of the close-account reasons. type is the reason id minus 1 (the index of its flag in
 * deleteReason); type 64 is the free-text row, whose text is what the user typed.
 */
public class ReasonItem {
    private int type;
    private String text;
    private boolean checked;
    /**
     * The adapter position this item was last bound at, written by ReasonAdapter.
     */
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
