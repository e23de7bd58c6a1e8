/*
 * A view whose only drawing is handed to a Fibonacci helper on each draw, on top of the default
 * View drawing.
 */
package sk.talberel.photo.editor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import sk.talberel.photo.editor.helpers.Fibonacci;

public class FibonacciMatrix extends View{

	public FibonacciMatrix(Context context) {
		super(context);
	}

	public FibonacciMatrix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FibonacciMatrix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FibonacciMatrix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new helper is created on every onDraw call and draws straight onto the view's canvas.
		Fibonacci fibonacci = new Fibonacci();
		fibonacci.draw(canvas);
	}
}
