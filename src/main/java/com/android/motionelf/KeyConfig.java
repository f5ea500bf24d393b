package com.android.motionelf;

public class KeyConfig
{
	/** The kind of KeyEntry that the key map applies now. */
	public static int activeKind = 0;
}
