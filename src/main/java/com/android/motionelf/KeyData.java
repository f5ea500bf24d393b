package com.android.motionelf;

import java.util.ArrayList;
import java.util.List;

/**
 * The key map in use; its entries are KeyEntry objects that the caller fills.
 */
public class KeyData
{
	public static KeyData current = new KeyData();
	public List entries = new ArrayList();
}
