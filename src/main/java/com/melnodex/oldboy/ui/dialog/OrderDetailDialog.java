/*
 * Shows a read-only message dialog for one order, reusing the generic dialog_uis_message layout.
 * newInstance packs the three ints into the arguments bundle, and onCreateDialog reads them back
 * to fill the title and text. The OK button only dismisses.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;

/**
 * The detail of one gift purchase in the coin records: its order number, the coins it cost and
 * the balance left after it.
 */
public class OrderDetailDialog extends DialogFragment {

    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_XCOIN = "xcoin";

    /**
     * Arguments survive fragment re-creation, so the values are read back from them rather than
     * kept in fields.
     */
    public static OrderDetailDialog newInstance(int orderId, int balance, int xcoin) {
        Bundle args = new Bundle();
        args.putInt(KEY_ORDER_ID, orderId);
        args.putInt(KEY_BALANCE, balance);
        args.putInt(KEY_XCOIN, xcoin);
        OrderDetailDialog dialog = new OrderDetailDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so every value reads as 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Dialog dialog = new Dialog(getActivity(), R.style.DDDialog);
        // The string takes order id, coins, balance in that order, unlike the newInstance
        // parameters: newInstance(1001, 50, 20) shows order 1001, 20 coins spent and 50 left.
        dialog.setContentView(R.layout.dialog_uis_message);
        ((TextView) dialog.findViewById(R.id.uis_msg_title)).setText(R.string.uis_order_title);
        ((TextView) dialog.findViewById(R.id.uis_msg_text)).setText(getString(R.string.uis_order_detail,
                args.getInt(KEY_ORDER_ID), args.getInt(KEY_XCOIN), args.getInt(KEY_BALANCE)));
        dialog.findViewById(R.id.uis_msg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
