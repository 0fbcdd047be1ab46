/*
 * Stand-in for Fresco's controller builder under the short names the app's code calls: each member
 * hands on to Fresco's real PipelineDraweeControllerBuilder.
 */
package com.facebook.drawee.b.a;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;

public class e_2 {
	public final PipelineDraweeControllerBuilder builder;

	public e_2(PipelineDraweeControllerBuilder builder) {
		this.builder = builder;
	}

	/** setUri */
	public e_2 a(Uri uri) {
		builder.setUri(uri);
		return this;
	}

	/** setAutoPlayAnimations */
	public e_2 y(boolean autoPlay) {
		builder.setAutoPlayAnimations(autoPlay);
		return this;
	}

	/** setOldController */
	public e_2 E(DraweeController oldController) {
		builder.setOldController(oldController);
		return this;
	}

	public DraweeController build() {
		return builder.build();
	}
}
