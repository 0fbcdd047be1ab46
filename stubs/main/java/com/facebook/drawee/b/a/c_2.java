/*
 * Stand-in for the entry point of Fresco's controller builder under the short name the app's code
 * calls: it hands on to Fresco's real builder.
 */
package com.facebook.drawee.b.a;

import com.facebook.drawee.backends.pipeline.Fresco;

public class c_2 {
	public static e_2 f() {
		return new e_2(Fresco.newDraweeControllerBuilder());
	}
}
