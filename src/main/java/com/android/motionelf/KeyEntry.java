package com.android.motionelf;

/**
 * One entry of the key map: the configuration kind it belongs to, the key code (low six bits
 * are the key) and the value it maps to.
 */
public class KeyEntry
{
	public int kind;
	public int code;
	public int value;
}
