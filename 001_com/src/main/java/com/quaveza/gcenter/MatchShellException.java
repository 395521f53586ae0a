package com.quaveza.gcenter;

/**
 * 热更包与壳的版本或渠道不匹配，加载方应删除该包并改用内置包。
 */
public class MatchShellException extends Exception {

    /**
     * A checked exception, so every loader has to handle the mismatch explicitly.
     */
    public MatchShellException(String message) {
        super(message);
    }
}
