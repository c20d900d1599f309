/*
 * Builds a titled menu dialog from a list of strings and reports the outcome to one
 * DialogCallBack. A tap dismisses the dialog and passes a one-item list plus the item text. Every
 * cancel path runs through the OnCancelListener, which passes an empty list and empty content.
 */
package com.selrilia.qlink.app.main.me.mps.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.qlink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu dialog: a title and one row per item. Tapping an item reports it with menu id 17;
 * cancelling (the cancel button, back or a touch outside) reports menu id 18.
 */
public class MyDialog extends Dialog {

    private static final int MENU_ID_SELECTED = 17;
    private static final int MENU_ID_CANCEL = 18;

    public interface DialogCallBack {
        void callBack(List<String> selectedList, String content, int menuId);
    }

    private DialogCallBack mCallBack;

    /**
     * callBack is called on both paths without a null check. The tap handler reads items at the
     * same position the ArrayAdapter shows.
     */
    public MyDialog(Context context, final List<String> items, int themeResId, String title, DialogCallBack callBack) {
        super(context, themeResId);
        mCallBack = callBack;
        setContentView(R.layout.dialog_mps_menu);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.mps_menu_title_tv)).setText(title);
        ListView listView = (ListView) findViewById(R.id.mps_menu_lv);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> selectedList = new ArrayList<>();
                selectedList.add(items.get(position));
                // dismiss, unlike cancel, does not run the OnCancelListener, so a tap reports only
                // the selection and never id 18 as well.
                dismiss();
                mCallBack.callBack(selectedList, items.get(position), MENU_ID_SELECTED);
            }
        });
        findViewById(R.id.mps_menu_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so this button reaches the same listener, and
                // the same id 18, as back and outside touches.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCallBack.callBack(new ArrayList<String>(), "", MENU_ID_CANCEL);
            }
        });
    }
}
