/*
 * Shows the in-app purchase image and turns touches into Close or Buy calls on a listener. Touch
 * and draw positions are given in a 597x497 reference frame scaled to the view's current size, so
 * the hit areas and the price text follow the image however it is stretched. Until setListener is
 * called, the calls go to a listener that does nothing.
 */
package sk.talberel.photo.editor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

import sk.talberel.photo.editor.R;

public class PurchasesDialog extends ImageView {

	public PurchasesDialog(Context context) {
		super(context);
	}

	public PurchasesDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PurchasesDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PurchasesDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
			setImageResource(R.drawable.inbuy);
		setAdjustViewBounds(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a 1194x994 view has scales 2 and 2, so a touch at (1100, 100) maps to (550, 50)
		// and closes. Every event passed in is tested, whatever its action.
		float scaled_y = this.getHeight() / 497.0f;
		float scaled_x = this.getWidth() / 597.0f;

		float x = event.getX() / scaled_x;
		float y = event.getY() / scaled_y;
		// The close area is the top-right corner; anything below reference y 383, across the full
		// width, buys.
		if (x > 505 && y < 70) {
			listener.Close();
			playSoundEffect(SoundEffectConstants.CLICK);
		} else if (y> 383){
			listener.Buy();
			playSoundEffect(SoundEffectConstants.CLICK);
		}
	
		return super.onTouchEvent(event);
	}
	
	private Listener listener = new Listener() {
		
		@Override
		public void Close() {
		
		}

		@Override
		public void Buy() {
		}
	};
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float scaled_y = this.getHeight() / 497.0f;
		float scaled_x = this.getWidth() / 597.0f;
		
		Paint paintText = new Paint();
		paintText.setColor(Color.WHITE);
		Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		
		paintText.setTypeface(typeface);
		// Text size follows the width scale; the price's left edge and baseline sit at reference
		// (470, 475), scaled per axis.
		paintText.setTextSize(scaled_x*40);
		
		canvas.drawText(price, scaled_x*470, scaled_y*475, paintText);
	}

	/**
	 * Until setPrice is called, the price text is empty.
	 */
	private String price = "";
	
	public void setPrice(String string) {
		price = string;
	}
	
	
	public static interface Listener {
	    public void Close();
	    public void Buy();
	}


	
}
