package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

import javax.crypto.spec.PBEKeySpec;

/**
 * A PBEKeySpec made serializable. It takes only a password, so salt and iteration count stay
 * unset. PBEKeySpec itself is not serializable, so a KeyInfo is written as its password alone and
 * read back through the constructor.
 */
public class KeyInfo extends PBEKeySpec implements Serializable {

    private static final long serialVersionUID = -2409489287498112644L;

    /**
     * PBEKeySpec keeps its own copy of the password; the caller may clear the array afterwards.
     */
    public KeyInfo(char[] password) {
        super(password);
    }

    private Object writeReplace() {
        return new SerializedForm(getPassword());
    }

    private static class SerializedForm implements Serializable {

        private static final long serialVersionUID = 1L;

        private final char[] password;

        SerializedForm(char[] password) {
            this.password = password;
        }

        private Object readResolve() {
            return new KeyInfo(password);
        }
    }

}
