package com.selrilia.qlink.entity;

/**
 * One row of the menu of the "me" page. id is the string id of its name.
 */
public class MenuItem {
    public int id;
    public int menuLogo;
    public String menuName;
}
