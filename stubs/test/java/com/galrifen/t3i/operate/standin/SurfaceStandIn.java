package com.galrifen.t3i.operate.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A stand-in for a device's drawing surface, for running the app under Robolectric: Robolectric's
 * SurfaceView holder locks no canvas, so the scan screens would draw nothing. This holder's
 * lockCanvas gives a Canvas over a bitmap of the view's size, as a device's surface does once the
 * view is laid out (before that, like a surface not yet created, it gives null). Named for the
 * whole run in src/test/resources/robolectric.properties.
 */
@Implements(SurfaceView.class)
public class SurfaceStandIn extends ShadowSurfaceView {
	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		private Bitmap bitmap;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			int width = realView.getWidth(), height = realView.getHeight();
			if (width <= 0 || height <= 0)
				return null;
			if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
