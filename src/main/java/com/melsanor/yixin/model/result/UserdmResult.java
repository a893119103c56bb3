package com.melsanor.yixin.model.result;

/**
 * The "userdm" part of a user detail reply; nothing of it is read.
 */
public class UserdmResult {
}
