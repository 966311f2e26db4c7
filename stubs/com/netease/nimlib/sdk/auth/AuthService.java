/*
 * Stand-in for the NetEase NIM SDK AuthService: with no chat server, no other client ever signs this one
 * out, so the kicking client's type is 0 (unknown).
 */
package com.netease.nimlib.sdk.auth;

public class AuthService {

    public int getKickedClientType() {
        return 0;
    }
}
