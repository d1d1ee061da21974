/*
 * Shows one bitmap at a time from four slots, fitted and centred in the view. It lets the user
 * trace a closed freehand outline on slots 1 to 3. Each slot keeps a smoothed Path in view
 * coordinates plus the raw touch points, which are used to find the outline's winding direction.
 * getBitmapMask and combineBitmaps map each outline back to bitmap pixels through the inverse of
 * the fit matrix. They clear everything outside it, and combineBitmaps stacks the clipped layers
 * over slot 0. setImageBitmap must fill a slot before anything is drawn.
 */
package com.zentenia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectView extends View {
	private OnImageTouchListener onImageTouchListener;
	private Canvas mCanvas;
	private Matrix matrix;
	private Paint mPaint, mDashPaint;
	private Paint mBitmapPaint, mPathPaint;
	/**
	 * Moves shorter than 4 view pixels on both axes are ignored.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Last recorded touch point, in view coordinates.
	 */
	private float mX, mY;

	/**
	 * Always four entries, and each stays null until setImageBitmap fills it; slot 0 is the base
	 * image.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private int curBitmap = 0;
	/**
	 * Smoothed outline per slot, in view coordinates.
	 */
	private List<Path> pathes = new ArrayList<Path>();
	/**
	 * Raw touch points per slot, used only for the sign of the outline's area.
	 */
	private List<PointPath> pointPathes = new ArrayList<PointPath>();
	private int offsetX = 0;
	private int offsetY = 0;
	private float scale = 1;
	/**
	 * Set after the fit matrix is cached, and cleared by setImageBitmap.
	 */
	private boolean calculated = false;
	private int strokeWidth=25;
	
	private Context context;

	public ImageSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initGraphics();
	}

	public ImageSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initGraphics();
	}

	public ImageSelectView(Context context) {
		super(context);
		this.context = context;
		initGraphics();
	}

	public void setOnImageTouchListener(
			OnImageTouchListener onImageTouchListener) {
		this.onImageTouchListener = onImageTouchListener;
	}

	/**
	 * index must be 0 to 3, or get throws.
	 */
	public boolean isPathEmpty(int index) {
		if (pointPathes == null) {
			return true;
		}
		PointPath pointPath = pointPathes.get(index);
		if (pointPath == null || pointPath.points == null) {
			return true;
		}
		return pointPath.points.size() == 0;
	}

	public void setStrokeWidth(int width){
		strokeWidth = width;
		mPaint.setStrokeWidth(width);
		mPathPaint.setStrokeWidth(width);
	}
	/**
	 * Called by every constructor. Calling it again drops all bitmaps and outlines and returns to
	 * slot 0.
	 */
	public void initGraphics() {
		pathes = new ArrayList<Path>();
		pointPathes = new ArrayList<PointPath>();
		bitmaps = new ArrayList<Bitmap>();
		curBitmap = 0;
		pathes.add(new Path());
		pathes.add(new Path());
		pathes.add(new Path());
		pathes.add(new Path());
		pointPathes.add(new PointPath());
		pointPathes.add(new PointPath());
		pointPathes.add(new PointPath());
		pointPathes.add(new PointPath());
		bitmaps.add(null);
		bitmaps.add(null);
		bitmaps.add(null);
		bitmaps.add(null);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeWidth);
		// CLEAR makes every pixel this paint covers transparent: a hole along the outline stroke
		// on the view, and everything outside the outline in the masks.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setDither(true);
		mPathPaint.setFilterBitmap(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(strokeWidth);
		mPathPaint.setColor(Color.RED);
		mDashPaint = new Paint(); //contour paint
		mDashPaint.setAntiAlias(true);
        mDashPaint.setFilterBitmap(true);
        mDashPaint.setDither(true);
		mDashPaint.setStyle(Paint.Style.STROKE);
		mDashPaint.setPathEffect(new DashPathEffect(new float[]{5,7},0));
		mDashPaint.setStrokeWidth(5.f);
		mDashPaint.setColor(Color.WHITE);
		mBitmapPaint = new Paint();
	}
	
	
	/**
	 * Fits the bitmap inside the view, e.g. a 2000x1000 bitmap in a 1080x1920 view gives scale
	 * 0.54 and offsetY (1920-540)/2 = 690. postTranslate applies the offset after scaling, since
	 * it is in view pixels.
	 */
	public Matrix calcMatrix(){
		Matrix matrix = new Matrix();
		float bitmapHeight = bitmaps.get(curBitmap).getHeight();
		float bitmapWidth = bitmaps.get(curBitmap).getWidth();
		float viewHeight = this.getHeight();
		float viewWidth = this.getWidth();
		float scaleX = viewWidth / bitmapWidth;
		float scaleY = viewHeight / bitmapHeight;
		scale = Math.min(scaleX, scaleY);
		offsetX = (int) ((viewWidth - bitmaps.get(curBitmap).getWidth() * scale) / 2);
		offsetY = (int) ((getHeight() - bitmaps.get(curBitmap).getHeight() * scale) / 2);
		matrix.preScale(scale, scale);
		
		matrix.postTranslate(offsetX, offsetY);
		
		return matrix;
	}
	/**
	 * Does nothing until setImageBitmap has created mCanvas. The fit matrix is computed once per
	 * bitmap, so later view size changes are not reflected.
	 */
	private void drawCanvas(Canvas canvas, boolean drawDashing) {
		if (mCanvas == null) {
			return;
		}
		if(!calculated){
			matrix = calcMatrix();
			calculated = true;
		}
		// Without dashing the canvas maps view pixels back to the bitmap's, so the bitmap is drawn
		// at its own size with its outline on it, which getSavedBitmap relies on.
		if (!drawDashing){
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			canvas.concat(inverse);
		}
		canvas.drawBitmap(bitmaps.get(curBitmap), matrix, mBitmapPaint);
		canvas.drawPath(pathes.get(curBitmap), mPaint);
		canvas.drawPath(pathes.get(curBitmap), mPathPaint);
		
		// Reapplies the configured width after each draw.
		mPathPaint.setStrokeWidth(strokeWidth);
		mPaint.setStrokeWidth(strokeWidth);
		
	}
	/**
	 * The output has slot 0's size, and the slot's bitmap is drawn unscaled at the top left. The
	 * outline is mapped with the inverse of calcMatrix, which fits curBitmap, so it assumes that
	 * slot has the same size as the one shown.
	 */
	public Bitmap getBitmapMask(int index) {
		Log.d("CombinePhotos","getBitmapMask with index"+index);
		int width = bitmaps.get(0).getWidth();
		int height = bitmaps.get(0).getHeight();
		Matrix matrix = new Matrix();
		Log.d("CombinePhotos","getBitmapMask1");
		Bitmap bmOverlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		
		Log.d("CombinePhotos","getBitmapMask2");
		Matrix pathMatrix = calcMatrix();
		pathMatrix.invert(pathMatrix);
		
		Log.d("CombinePhotos","getBitmapMask3");
		Bitmap bitmap = bitmaps.get(index);
		Path path = new Path();
		canvas.drawBitmap(bitmap,matrix ,mBitmapPaint);
		// The rectangle runs opposite to the outline, so under non-zero winding the two cancel
		// inside the outline and only the outside is filled and cleared. A slot with no points has
		// area 0, so the whole layer is cleared.
		if (polygonDoubledArea(pointPathes.get(index)) < 0) {
			path.addRect(0, 0, width, height, Path.Direction.CW);
		} else {
			path.addRect(0, 0, width, height, Path.Direction.CCW);
		}
		Log.d("CombinePhotos","getBitmapMask4");
		
		Path scaledPath = new Path(pathes.get(index));
		scaledPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		scaledPath.transform(pathMatrix);
		path.addPath(scaledPath);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		Log.d("CombinePhotos","getBitmapMask5");
		return bmOverlay;
	}

	public Bitmap combineBitmaps() {
		int width = bitmaps.get(0).getWidth();
		int height = bitmaps.get(0).getHeight();
		Matrix matrix = new Matrix();
		Bitmap bmOverlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bitmaps.get(0), matrix, mBitmapPaint);
		Matrix pathMatrix = new Matrix();
		
		for (int index = 0; index <= 3; index++) {
			// Slot 0 adds no layer; it only builds the view-to-bitmap matrix for the outlines, the
			// inverse of the matrix the view displays them with, as in getBitmapMask.
			if(index==0){
				pathMatrix = calcMatrix();
				Log.d("EraseView","prescale = "+scale);
				pathMatrix.invert(pathMatrix);
				continue;
			}
			// Empty slots add nothing, and the base slot 0 must not be null.
			Bitmap offsetBitmap = bitmaps.get(index);
			if (offsetBitmap == null) {
				continue;
			}
			Bitmap bmOverlay2 = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas offsetCanvas = new Canvas(bmOverlay2);
			Path path = new Path();
			offsetCanvas.drawBitmap(offsetBitmap, matrix, mBitmapPaint);
			if (polygonDoubledArea(pointPathes.get(index)) < 0) {
				path.addRect(0, 0, width, height, Path.Direction.CW);
			} else {
				path.addRect(0, 0, width, height, Path.Direction.CCW);
			}
			Path scaledPath = new Path(pathes.get(index));
			scaledPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
			scaledPath.transform(pathMatrix);
			path.addPath(scaledPath);
			mPaint.setStyle(Paint.Style.FILL);
			offsetCanvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			// Each clipped layer goes over the result so far, so slot 3 ends up on top.
			canvas.drawBitmap(bmOverlay2, matrix, mBitmapPaint);
		}
		return bmOverlay;
	}

	/**
	 * Shoelace sum. For the points (0,0), (10,0), (10,10) it gives 100; a positive value means the
	 * outline runs clockwise on screen, where y points down. It returns 0 for an empty list,
	 * because the loop never runs.
	 */
	private float polygonDoubledArea(PointPath pointPath) {
		int i = pointPath.points.size() - 1;
		int j = 0;
		float doubledArea = 0.0F;
		while (j < pointPath.points.size()) {
			doubledArea = doubledArea
					+ (pointPath.points.get(i).x * pointPath.points.get(j).y - pointPath.points
							.get(i).y * pointPath.points.get(j).x);
			i = j;
			j++;
		}
		return doubledArea;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCanvas(canvas, true);
	}

	/**
	 * Copies into a mutable ARGB_8888 bitmap so the slot owns its own pixels, makes that slot
	 * current and forces the fit matrix to be recomputed.
	 */
	public void setImageBitmap(int index, Bitmap bm, boolean isSrc) {
		calculated = false;
		Bitmap bitmapCopy = bm.copy(Bitmap.Config.ARGB_8888 ,true);
		bitmapCopy.setHasAlpha(true);
		bitmaps.set(index, bitmapCopy);
		mCanvas = new Canvas(bitmapCopy);
		curBitmap = index;
		invalidate();
	}

	public Bitmap getSrcBitmap() {
		return bitmaps.get(0);
	}

	public Bitmap getOperandBitmap(int index) {
		return bitmaps.get(index);
	}

	public Bitmap getImageBitmap() {
		return bitmaps.get(curBitmap);
	}
	
	/**
	 * Bitmap-sized snapshot of the current slot with its outline drawn on it. The inverse
	 * transform scales the 25-pixel stroke to 25 / scale bitmap pixels.
	 */
	public Bitmap getSavedBitmap() {
		Bitmap bm = Bitmap.createBitmap(
				bitmaps.get(curBitmap).getWidth(), 
				bitmaps.get(curBitmap).getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		drawCanvas(c,false);
		return bm;
	}

	/**
	 * A new touch replaces the slot's previous outline and points.
	 */
	private void touch_start(float x, float y) {
		pathes.get(curBitmap).reset();
		pathes.get(curBitmap).moveTo(x, y);
		pointPathes.get(curBitmap).reset();
		pointPathes.get(curBitmap).points.add(new PointF(x, y));
		mX = x;
		mY = y;
		if (onImageTouchListener != null) {
			onImageTouchListener.onImageTouch();
		}
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint, using the last point as the control point. For example, from
			// (100,100) moving to (110,100) gives control (100,100) and end (105,100).
			pathes.get(curBitmap).quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			pointPathes.get(curBitmap).points.add(new PointF(x, y));
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		// Closing joins the last point back to the first touch, so the outline always forms a
		// closed shape.
		pathes.get(curBitmap).lineTo(mX, mY);
		pathes.get(curBitmap).close();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Slot 0 is the base image and cannot be outlined, but its events are still consumed.
		if (curBitmap == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		return true;
	}

	public static interface OnImageTouchListener {
		public void onImageTouch();
	}

	private class PointPath {
		List<PointF> points = new ArrayList<PointF>();

		public void reset() {
			points.clear();
		}
	}

}
