/*
 * Draws an expanding red ripple on a SurfaceView: a translucent filled disc plus two stroked
 * rings, the second starting once the growth reaches half the target radius. A background thread,
 * started when the surface is created, locks the canvas about every 30 ms and calls draw, which
 * grows each started circle by 10 pixels per frame. When every circle reaches its maximum radius,
 * draw stops the thread, clears the canvas and notifies the end listeners on the drawing thread.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ExplosionSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private CanvasThread canvasThread;
	/**
	 * This frame counter grows 10 per frame and decides when each circle starts being drawn; each
	 * circle keeps its own radius, starting at 1.
	 */
	private int currentRadius = 1;

	private int circlesCount;
	private List<WaveCircle> circles = new ArrayList<WaveCircle>();

	private List<OnExplosionEndListener> listeners = new ArrayList<OnExplosionEndListener>();

	public ExplosionSurfaceView(Context context, Point center, int radius) {
		super(context);
		circles.add(new WaveBackground(currentRadius, radius, center));
		circles.add(new WaveCircle(currentRadius, radius, center));
		// With a radius of 100 this ring starts at 50, so it is first drawn when currentRadius
		// reaches 51, after five frames.
		circles.add(new WaveCircle(radius/2, radius, center));
		circlesCount = circles.size();

		getHolder().addCallback(this);
		canvasThread = new CanvasThread(getHolder(), this);
	}

	public void forceEnd() {
		canvasThread.setRunning(false);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The CLEAR mode wipes the surface to transparent before each frame's circles are drawn.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		int endCirclesCount = 0;
		for(WaveCircle circle : circles) {
			if(currentRadius >= circle.startRadius) {
				circle.drawCircle(canvas);
				if(circle.isExplosionEnd()){
					endCirclesCount++;
				}
			}
		}
		currentRadius += 10;
		// circlesCount is all circles, so the animation ends only when every circle, including the
		// late-starting ring, has reached its maximum radius.
		if(endCirclesCount == circlesCount) {
			canvasThread.setRunning(false);
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			onExplosionEnd();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so the NEW check keeps a repeated surfaceCreated from
		// calling start again.
		if(canvasThread.getState() == Thread.State.NEW) {
			canvasThread.setRunning(true);
			canvasThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		canvasThread.setRunning(false);
		// The join is retried until it completes without interruption, so the surface is not torn
		// down while the thread may still hold its canvas.
		while (retry) {
			try {
				canvasThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	class CanvasThread extends Thread {
		private boolean run = false;
		private View canvasView;
		private SurfaceHolder surfaceHolder;

		public CanvasThread(SurfaceHolder surfaceHolder, View canvasView) {
			this.surfaceHolder = surfaceHolder;
			this.canvasView = canvasView;
		}

		public void setRunning(boolean run) {
			this.run = run;
		}

		@Override
		public void run() {
			while (run) {
				Canvas canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						// Waiting 30 ms on the holder's monitor paces frames at roughly 33 per
						// second.
						surfaceHolder.wait(30);
						canvasView.draw(canvas);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}


	class WaveCircle extends Paint {
		private final int STROKE_WIDTH=25;
		public int startRadius;
		private int radius = 1;

		private RadialGradient shader;
		private Point center;
		public int maxRadius;

		public WaveCircle(int startRadius, int maxRadius, Point center) {
			this.startRadius = startRadius;
			this.maxRadius = maxRadius;
			this.center = center;
			setStyle(Paint.Style.STROKE);
			setStrokeWidth(STROKE_WIDTH);
			setAntiAlias(true);
		}
		public void drawCircle(Canvas canvas) {
			canvas.drawCircle(center.x, center.y, radius, this);
			// The radius advances after drawing, so the next frame's circle is 10 pixels wider.
			radius += 10;
			setAlpha(-radius);
			initShader();
			if(shader != null) setShader(shader);
		}

		public boolean isExplosionEnd() {
			boolean isEnd = false;
			// Once the radius reaches maxRadius, alpha drops to 0 so any further draws are
			// invisible.
			if(radius >= maxRadius) {
				isEnd = true;
				setAlpha(0);
			}
			return isEnd;
		}

		protected void initShader() {
			int[] COLORS = { Color.TRANSPARENT, Color.RED };

			int gradientRadius;

			// The gradient ends 12 pixels inside the ring, so a radius of 50 gives 38. Small radii
			// fall back to 10 because RadialGradient rejects a radius that isn't positive.
			if(radius-12>0) {
				gradientRadius = radius-12;
			} else {
				gradientRadius = 10;
			}
			shader = new RadialGradient(center.x, center.y, gradientRadius, COLORS, null,
					Shader.TileMode.REPEAT);
		}
	}

	class WaveBackground extends WaveCircle {
		public WaveBackground(int startRadius, int maxRadius, Point center) {
			super(startRadius, maxRadius, center);
			// Fills the disc instead of outlining it.
			setStyle(Paint.Style.FILL_AND_STROKE);
		}

		@Override
		public void drawCircle(Canvas canvas) {
			super.drawCircle(canvas);
			// Resets to red at alpha 50 after each draw, overriding the alpha set in drawCircle
			// for the next frame.
			setARGB(50,255,0,0);
		}

		/**
		 * The shader hook is left empty so the background keeps a flat translucent fill instead of
		 * a gradient.
		 */
		@Override
		protected void initShader() {

		}
	}


	public interface OnExplosionEndListener {
		public void onExplosionEnd();
	}

	public void addOnExplosionEndListener(OnExplosionEndListener listener) {
		listeners.add(listener);
	}

	private void onExplosionEnd() {
		for(OnExplosionEndListener l : listeners) {
			l.onExplosionEnd();
		}
	}
}
