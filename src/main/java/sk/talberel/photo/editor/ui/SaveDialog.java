/*
 * Shows the saved-screen image at its own aspect ratio; it has no touch handling or other state.
 */
package sk.talberel.photo.editor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import sk.talberel.photo.editor.R;

public class SaveDialog extends ImageView {

	public SaveDialog(Context context) {
		super(context);
		init();
	}

	public SaveDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}


	public SaveDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SaveDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Every constructor calls this, so the image is set whether the view is inflated or built from
	 * code.
	 */
	private void init() {
		setImageResource(R.drawable.saved_screen);
		setAdjustViewBounds(true);

	}
	
}
