/*
 * Serializable holder pairing a version number with a list of strings; both fields start set, 0
 * and an empty list.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HackingSoftwareInfo implements Serializable{
    
    private static final long serialVersionUID = -2121529027836775988L;

    private int hackingVerNo = 0;
    
    /**
     * Starts as an empty list, not null; the setter replaces it with whatever reference it is
     * given.
     */
    private List<String> hackingSoftware = new ArrayList<String>();

    public int getHackingVerNo() {
        return hackingVerNo;
    }

    public void setHackingVerNo(int hackingVerNo) {
        this.hackingVerNo = hackingVerNo;
    }

    public List<String> getHackingSoftware() {
        return hackingSoftware;
    }

    public void setHackingSoftware(List<String> hackingSoftware) {
        this.hackingSoftware = hackingSoftware;
    }
}
