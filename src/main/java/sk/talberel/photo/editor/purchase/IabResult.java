package sk.talberel.photo.editor.purchase;

/**
 * Outcome of a billing request: the store's response code and a message for the user.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
