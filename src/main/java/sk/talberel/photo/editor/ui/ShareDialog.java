/*
 * Shows the share image and maps touches to a SocialListener: one close corner and five stacked
 * buttons. Touches are converted to a 552x785 reference frame from the view's current size, so the
 * bands stay on the image when it is scaled. Without setListener, the calls go to a listener that
 * does nothing.
 */
package sk.talberel.photo.editor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

import sk.talberel.photo.editor.R;

public class ShareDialog extends ImageView {

	public ShareDialog(Context context) {
		super(context);
		init();
	}

	public ShareDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}


	public ShareDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ShareDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setImageResource(R.drawable.share_bg);
		setAdjustViewBounds(true);

	}
	float scaled_y ;
	 float scaled_x ;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales are recomputed on each touch so they follow the current size; for example, a
		// 1104x1570 view gives scale 2, and a touch at (400, 400) becomes (200, 200), which falls
		// in the first band.
		scaled_y = this.getHeight() / 785.0f;
		scaled_x = this.getWidth() / 552.0f;

		float x = event.getX() / scaled_x;
		float y = event.getY() / scaled_y;
		Log.e("dd","x: "+ event.getX() / scaled_x +" y: "+event.getY() / scaled_y);
		if ( x > 485 && y < 70) {
			listener.Close();
			playSoundEffect(SoundEffectConstants.CLICK);
		} else if (x > 100 && x< 450 ) {
			if (y>167 && y<256){
				listener.Facebook();
				playSoundEffect(SoundEffectConstants.CLICK);
			} else if (y>281 && y<370){
				listener.Instagram();
				playSoundEffect(SoundEffectConstants.CLICK);
			} else if (y>383 && y<484){
				listener.Pinterest();
				playSoundEffect(SoundEffectConstants.CLICK);
			} else if (y>505 && y<596){
				listener.Twitter();
				playSoundEffect(SoundEffectConstants.CLICK);
			} else  if (y>618 && y<710){
				listener.More();
				playSoundEffect(SoundEffectConstants.CLICK);
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	private SocialListener listener = new SocialListener() {
		
		@Override
		public void Close() {
		
		}

		@Override
		public void Pinterest() {

			
		}

		@Override
		public void More() {
			
		}

		@Override
		public void Instagram() {

			
		}

		@Override
		public void Facebook() {

			
		}

		@Override
		public void Twitter() {

			
		}
	};
	
	public void setListener(SocialListener listener) {
		this.listener = listener;
	}
	
	
	public static interface SocialListener {
	    public void Close();
		public void Pinterest();
		public void More();
		public void Instagram();
		public void Facebook();
		public void Twitter();
	}


	
}
