/*
 * Paints the current drawable through a bitmap shader, so only a circle is drawn. The circle's
 * diameter is min(content width, content height), it is centred in the padded area, and the image
 * is scaled to cover the circle's square. onDraw turns the drawable into a bitmap and a shader
 * only when getDrawable() returns a different object. It rebuilds the shader matrix on every draw,
 * so size and padding changes apply at once. Nothing else is drawn, since ImageView's own onDraw
 * is never called.
 */
package cn.com.ixnonia.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件. Draws whatever image is set (resource, bitmap or drawable) cropped to the centred
 * circle.
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw; setScale replaces its previous contents, so earlier transforms do not
	 * accumulate.
	 */
	private final Matrix mShaderMatrix = new Matrix();
	// The drawable the shader was built from; a new image set by any setter builds a new one.
	private Drawable mDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		if (drawable != mDrawable) {
			mDrawable = drawable;
			mBitmap = getBitmap(drawable);
			if (mBitmap != null) {
				mBitmapPaint.setShader(new BitmapShader(mBitmap,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			}
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mBitmap == null || w <= 0 || h <= 0) {
			return;
		}
		float size = Math.min(w, h);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Centre-crop the image into the circle's square.
		float scale = Math.max(size / mBitmap.getWidth(), size / mBitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f,
				cy - mBitmap.getHeight() * scale / 2f);
		mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
		canvas.drawCircle(cx, cy, size / 2f, mBitmapPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colour and shape drawables have no size of their own; they fill a small bitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
