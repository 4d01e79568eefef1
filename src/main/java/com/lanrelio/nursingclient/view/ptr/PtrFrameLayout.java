package com.lanrelio.nursingclient.view.ptr;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The pull-to-refresh frame that PtrHandler and PtrUIHandler talk to; no screen uses one yet.
 */
public abstract class PtrFrameLayout extends ViewGroup {

	public PtrFrameLayout(Context context) {
		super(context);
	}
}
