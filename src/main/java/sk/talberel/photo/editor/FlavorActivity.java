/*
 * Gates camera switching behind an in-app item and lets sharing, retake and save run without
 * limits. onCreateActivity reads whether the "premium" item is owned before handing control to the
 * activity's own setup. canSwipe either allows the swipe or mounts a PurchasesDialog into
 * share_layout and sets pagePosition to PURCHASE. The dialog's Close, and a Buy that returns OK,
 * both go through closePurchases, which undoes what canSwipe set up and returns pagePosition to
 * CAMERA. The premium flag and the purchasesDialog field are the state shared between these steps.
 */
package sk.talberel.photo.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.InAppBillingService;

import sk.talberel.photo.editor.comunication.Alert;
import sk.talberel.photo.editor.helpers.Config;
import sk.talberel.photo.editor.purchase.IabException;
import sk.talberel.photo.editor.ui.PurchasesDialog;

/**
 * Base of MainActivity for the free flavor: switching cameras needs the premium item, which is
 * offered in a PurchasesDialog.
 */
public class FlavorActivity extends AppCompatActivity {

    /**
     * One id serves the ownership check, the price lookup and the purchase, so all three refer to
     * the same store item.
     */
    private static final String SKU_PREMIUM = "premium";

    /**
     * Lets the subclass continue its setup only after ownership has been read.
     */
    protected interface FlavorActivityListener {
        void onFinish();
    }

    /**
     * Page the activity is on; this class moves it only between CAMERA and PURCHASE.
     */
    protected MainActivity.PagePosition pagePosition = MainActivity.PagePosition.CAMERA;
    /**
     * Authority of the FileProvider declared in the manifest.
     */
    protected String fileprovider = "sk.talberel.photo.editor.fileprovider";

    /**
     * Read once at create and set true after an OK purchase, so later swipes skip the store query;
     * an item bought elsewhere is seen only on the next create.
     */
    private boolean premium = false;
    private PurchasesDialog purchasesDialog;

    /**
     * Reads the owned items from the store, then lets the activity set itself up.
     */
    protected void onCreateActivity(FlavorActivityListener listener) {
        // Read before onFinish, so any canSwipe call made during setup already sees the owned
        // state.
        premium = InAppBillingService.isOwned(SKU_PREMIUM);
        listener.onFinish();
    }

    protected boolean canShare() {
        return true;
    }

    /**
     * Without the premium item in the free flavor this offers it instead and returns false.
     */
    protected boolean canSwipe() {
        // Builds with Config.FREE false pass whether or not the item is owned.
        if (premium || !Config.FREE) {
            return true;
        }
        purchasesDialog = new PurchasesDialog(this);
        // Width 0 with weight 8 sizes the dialog by its weight within the LinearLayout rather than
        // by its own measure.
        purchasesDialog.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8));
        purchasesDialog.setPrice(InAppBillingService.getPrice(SKU_PREMIUM));
        purchasesDialog.setListener(new PurchasesDialog.Listener() {
            @Override
            public void Close() {
                closePurchases();
            }

            @Override
            public void Buy() {
                try {
                    buyPremium();
                } catch (IabException e) {
                    // A failed purchase keeps the offer open and shows the exception's message in
                    // a toast, for example "Purchase failed (response 3)".
                    new Alert().setType(Alert.AlertType.Toast).setMessage(e.getMessage()).Show();
                }
            }
        });
        ((LinearLayout) findViewById(R.id.share_layout)).addView(purchasesDialog);
        findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
        // Returning false tells the caller not to switch cameras; PURCHASE marks that the offer is
        // on screen.
        pagePosition = MainActivity.PagePosition.PURCHASE;
        return false;
    }

    private void buyPremium() throws IabException {
        int response = InAppBillingService.purchase(SKU_PREMIUM);
        // Any response other than OK is a failure, and the code goes into both the exception and
        // its message.
        if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Purchase failed (response " + response + ")");
        }
        // Set only after an OK response; the offer then closes exactly as Close closes it.
        premium = true;
        closePurchases();
    }

    private void closePurchases() {
        findViewById(R.id.share_layout).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.share_layout)).removeView(purchasesDialog);
        // Dropping the reference means the next canSwipe builds a fresh dialog.
        purchasesDialog = null;
        pagePosition = MainActivity.PagePosition.CAMERA;
    }

    /**
     * The free flavor runs retake and save at once, with no offer in between.
     */
    protected void onRetake(MainActivity.Action action) {
        action.run();
    }

    protected void onSave(MainActivity.Action action) {
        action.run();
    }
}
