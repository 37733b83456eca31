/*
 * Builds and shows an alert dialog from a custom layout, with a title, a message, an OK button and
 * an optional cancel button, all labelled from string resources. The overload that takes a message
 * resource id resolves it and delegates to the String overload. Both buttons share one click
 * listener that dismisses the dialog, and only OK then runs the caller's listener.
 */
package com.ralvimex.drive.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorralin.rydecaptain.R;

public class PopUp {
    /**
     * Here title and msg are both string resource ids; titles is forwarded unchanged.
     */
    public static void showNewAlert(final Context context, int title, int msg, final View.OnClickListener onOK, int... titles) {
        showNewAlert(context, title, context.getResources().getString(msg), onOK, titles);
    }

    /** msg as text; a negative titles[1] means no cancel button. */
    public static void showNewAlert(final Context context, int title, String msg, final View.OnClickListener onOK, int... titles) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_alert, null);
        alertDialog.setView(view);

        // The dialog is created before the listener so that the listener can capture it and
        // dismiss it.
        final AlertDialog dialog = alertDialog.create();
        TextView tvTitom1 = view.findViewById(R.id.txt_titletxt);
        tvTitom1.setText(context.getResources().getString(title));
        TextView tvTexttitle2 = view.findViewById(R.id.txt_msgtxt);
        tvTexttitle2.setText(msg);

        Button btn_ok = view.findViewById(R.id.btn_ok);

        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses first and then calls onOK, if one was given; any other button, in
                // practice cancel, only dismisses.
                if(v.getId() == R.id.btn_ok){
                    dialog.dismiss();
                    if(onOK != null)
                        onOK.onClick(v);
                }else {
                    dialog.dismiss();
                }
            }
        };

        btn_ok.setOnClickListener(buttonClick);

        // With no titles, the OK button keeps its layout text and cancel is never made visible.
        // titles[0] relabels OK, and titles[1] shows cancel only when it is zero or more; for
        // example, {okId, -1} relabels OK and leaves cancel untouched.
        if(titles.length > 0) {
            btn_ok.setText(context.getResources().getString(titles[0]));
            if (titles.length > 1 && titles[1] >= 0) {
                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setOnClickListener(buttonClick);
                btn_cancel.setText(context.getResources().getString(titles[1]));
            }
        }
        dialog.show();

    }
}
