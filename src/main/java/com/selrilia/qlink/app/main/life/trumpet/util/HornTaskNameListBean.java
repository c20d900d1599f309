/*
 * Holds a task's horns as id and name pairs. getList hands out the live list itself, so callers
 * fill and read it directly; it starts empty, never null.
 */
package com.selrilia.qlink.app.main.life.trumpet.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The horns of a task's play list, in play order.
 */
public class HornTaskNameListBean {
    private List<HornBean> list = new ArrayList<>();

    public List<HornBean> getList() {
        return list;
    }

    /**
     * One horn entry. Its id and name are fixed by the constructor and have no setters.
     */
    public static class HornBean {
        private int id;
        private String name;

        public HornBean(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
