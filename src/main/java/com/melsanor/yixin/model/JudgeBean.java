/*
 * Declares an empty class with no fields or methods beyond the default constructor.
 */
package com.melsanor.yixin.model;

public class JudgeBean {}
