package com.melsanor.yixin.model.result;

/**
 * Reply of the user detail POST; nothing of it is read.
 */
public class RegisterResult {
}
