/*
 * Shows a single-button alert with a given message that can be closed only through its OK button.
 */
package pro.mitaza.acam.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import pro.mitaza.acam.R;

public class DialogUtil {
    public static void showPermissionDialogExplanation(Context context,
                                                       @NonNull String message,
                                                       @Nullable DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        // Back presses and taps outside cannot dismiss it, so the OK button, which also runs
        // listener when it is non-null, is the only way out.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(context.getString(R.string.ok), listener);
        dialogBuilder.show();
    }
}
