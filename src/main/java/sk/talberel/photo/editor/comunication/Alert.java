/*
 * Collects alert settings through chained setters, each returning the same instance, then displays
 * the alert with Show. Show chooses by type. For Toast it shows the message as a long toast, using
 * the application context from AndroidApp. For Dialog or None it shows nothing. Any exception
 * thrown while showing is caught and logged, so a call to Show never fails for the caller.
 */
package sk.talberel.photo.editor.comunication;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import sk.talberel.photo.editor.R;
import sk.talberel.photo.editor.helpers.AndroidApp;
import sk.talberel.photo.editor.helpers.Config;
import sk.talberel.photo.editor.helpers.Helper;

public class Alert{

    private String message="";
    private String title="";
    /**
     * Starts at Config.DefaultAlertType, which is None, so an alert whose type is never set shows
     * nothing.
     */
    private AlertType alertType = Config.DefaultAlertType;
    private ButtonListener listener = new ButtonListener();
    /**
     * Button labels are looked up through Helper.getString when the object is constructed, not
     * when it is shown.
     */
    private String titleYes=Helper.getString(R.string.yes);
    private String titleNo=Helper.getString(R.string.no);
    private String titleCancel=Helper.getString(R.string.ok);
    boolean yesBtn=false;
    boolean noBtn=false;
    boolean cancelBtn=true;

    public Alert setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Resource-id overload: the id is turned into text immediately via Helper.getString.
     */
    public Alert setTitle(int text) {
        this.title = Helper.getString(text);
        return this;
    }

    public Alert setMessage(String message) {
        this.message = message;
        return this;
    }

    public Alert setMessage(int text) {
        this.message = Helper.getString(text);
        return this;
    }

    public Alert setType(AlertType alertType) {
        this.alertType = alertType;
        return this;
    }
    public Alert enableYesBtn() {
        this.yesBtn = true;
        return this;
    }

    public Alert enableNoBtn(){
        this.noBtn = true;
        return this;
    }

    public Alert disableCancelBtn(){
        this.cancelBtn = false;
        return this;
    }
    public Alert setButtonListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The Dialog case falls through to an empty default, so only the Toast case produces visible
     * output, and it uses the message alone.
     */
    public void Show(){
        try {
            Context context = AndroidApp.getAppContext();
            switch (alertType) {
                case Toast:
                    Toast.makeText(context, this.message, Toast.LENGTH_LONG).show();
                    break;
                case Dialog:
                default:
            }
        }catch (Throwable e){
            Log.e("Alert", "show dialog error");
        }
    }
    public enum AlertType {
        None,
        Toast,
        Dialog
    }
    /**
     * Non-static inner class, so an instance needs an enclosing Alert; its three callbacks do
     * nothing unless overridden.
     */
    public class ButtonListener{
        void onYes(){}
        void onNo(){}
        void onClose(){}
    }
}
