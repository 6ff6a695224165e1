/*
 * A drawing surface that adds each touch gesture to a single Path as a new stroke and repaints it
 * in black on white. The path can be reset, and the view can render itself into a PNG file.
 */
package com.zaltetia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签名板：随手指画线，可清空，可保存为PNG图片
 */
public class SignView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint();

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each DOWN starts a new stroke without a connecting line, so separate strokes stay
			// separate within the one path.
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Only the newest point of each event is used, so batched move points are joined by
			// straight segments.
			path.lineTo(event.getX(), event.getY());
			break;
		}
		invalidate();
		// Returning true claims the gesture. Without consuming DOWN, the view would not receive
		// the later MOVE and UP events.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Filling white here means the saved PNG has a white background rather than transparency.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	// 清空签名
	public void clear() {
		path.reset();
		invalidate();
	}

	// 将签名保存为PNG文件
	public void saveToFile(String fileName) throws FileNotFoundException {
		// createBitmap rejects a zero width or height, so a view with no size yet saves a 1 by 1
		// white image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1),
				Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		FileOutputStream fos = new FileOutputStream(fileName);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
