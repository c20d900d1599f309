/*
 * Holds a private, initially empty integer list and declares no accessors for it.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class UserList {
    private List<Integer> userList=new ArrayList<Integer>();
}
