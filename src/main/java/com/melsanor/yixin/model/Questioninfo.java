package com.melsanor.yixin.model;

/**
 * The question of a push (PushModel.questioninfo).
 */
public class Questioninfo {
}
