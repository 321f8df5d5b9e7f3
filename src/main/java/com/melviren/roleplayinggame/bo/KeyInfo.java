package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

import javax.crypto.spec.PBEKeySpec;

/**
 * A PBEKeySpec made serializable. It takes only a password, so salt and iteration count stay
 * unset.
 */
public class KeyInfo extends PBEKeySpec implements Serializable {

    private static final long serialVersionUID = -2409489287498112644L;

    /**
     * PBEKeySpec keeps its own copy of the password; the caller may clear the array afterwards.
     */
    public KeyInfo(char[] password) {
        super(password);
    }

}
