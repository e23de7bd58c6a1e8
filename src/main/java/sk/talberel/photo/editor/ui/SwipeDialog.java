/*
 * Shows the swipe hint image with a checkbox. A touch in the top-right corner calls Close; any
 * other touch flips checked, saves it to the "swipe_dialog" preference and redraws. When checked
 * is true, onDraw paints the check icon at a fixed place. All positions use a 552x785 reference
 * frame scaled to the view's size.
 */
package sk.talberel.photo.editor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

import sk.talberel.photo.editor.R;
import sk.talberel.photo.editor.helpers.AppPreferences;

public class SwipeDialog extends ImageView {

	public SwipeDialog(Context context) {
		super(context);
	}

	public SwipeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SwipeDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	 Bitmap icon;
	    private Paint paint_bitmap = new Paint();
	    private Rect src_icon;
	    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
			setImageResource(R.drawable.swipe);
		// The check bitmap and its source rectangle are loaded on attach; onDraw needs them once
		// checked is true.
		icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.check);
		
		src_icon = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		
		paint_bitmap.setAntiAlias(true);
		setAdjustViewBounds(true);
		Log.e("onAttachedToWindow","onAttachedToWindow");
	}

	private float scaled_y;
	private float scaled_x;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaled_y = this.getHeight() / 785.0f;
		scaled_x = this.getWidth() / 552.0f;

		float x = event.getX() / scaled_x;
		float y = event.getY() / scaled_y;
		
		// For example, on a 552x785 view the scales are 1, so a touch at (500, 40) closes and one
		// at (300, 400) toggles. Every event passed in is tested, so each one outside the corner
		// toggles again.
		if (x > 480 && y < 75) {
			listener.Close();
			playSoundEffect(SoundEffectConstants.CLICK);
		} else {
			checked =!checked;
			AppPreferences.getInstance().setBoolean("swipe_dialog", checked);
			invalidate();
		}
	
		return super.onTouchEvent(event);
	}
	
	private Listener listener = new Listener() {
		
		@Override
		public void Close() {
		
		}
	};
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Starts false on every new view; the preference is only written here, not read back.
	 */
	boolean checked = false;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (checked) {

			scaled_y = this.getHeight() / 785.0f;
			scaled_x = this.getWidth() / 552.0f;

			// The icon fills a 45x43 reference box with its top-left corner at (93, 694); at scale
			// 2 that is 90x86 pixels at (186, 1388).
			int left = (int) (93 * scaled_x);
			int top = (int) (694 * scaled_y);

			int right = left + (int) (45 * scaled_x);
			int bottom = top + (int) (43 * scaled_y);

			Rect dst_icon = new Rect(left, top, right, bottom);
			canvas.drawBitmap(icon, src_icon, dst_icon, paint_bitmap);
		}
	
	}
	
	public static interface Listener {
	    public void Close();
	}


	
}
