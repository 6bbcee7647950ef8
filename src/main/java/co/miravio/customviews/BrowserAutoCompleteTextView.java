/*
 * Search text field that calls a listener when the back key is released while the input method is
 * showing, and then lets the default handling continue.
 */
package co.miravio.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * The app bar's search field. It reports the back key pressed while the keyboard is up, which an
 * AutoCompleteTextView otherwise keeps to itself.
 */
public class BrowserAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private ImeBackListener imeBackListener;

    public BrowserAutoCompleteTextView(Context context) {
        super(context);
    }

    public BrowserAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImeBackListener(ImeBackListener imeBackListener) {
        this.imeBackListener = imeBackListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release fires the listener, so one back press calls it once rather than for
        // both the down and the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack(this);
        }
        // The event is always passed on, so the default pre-IME handling still runs after the
        // listener.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface ImeBackListener {
        void onImeBack(View search);
    }
}
