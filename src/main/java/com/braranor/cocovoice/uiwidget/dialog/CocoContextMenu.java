/*
 * Collects id-tagged menu items and shows them as a cancelable list dialog built with
 * CocoAlertDialog's themed builder. Callers get an instance from createContextMenu, set a title,
 * items and listeners, then call show. The items list and both listeners are shared state that the
 * dialog's click and cancel callbacks read later, so their current values at click time are what
 * count. A click passes the chosen item's id, not its row position, to the item listener, while
 * back or touching outside reaches the cancel listener; dismiss closes and drops the current
 * dialog.
 */
package com.braranor.cocovoice.uiwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.List;

public final class CocoContextMenu implements ICocoContextMenu {
    private Context context;

    private CharSequence headerTitle;

    /**
     * Insertion order is display order, and the dialog's click position indexes straight into this
     * list, so it must not change while a dialog is showing.
     */
    private List<MenuItem2> items = new ArrayList<MenuItem2>();
    private ICocoContextMenuItemClickListener itemClickListener;

    private OnICocoContextMenuCancelListener cancelListener;

    /**
     * Last dialog built by show, set back to null by dismiss.
     */
    private Dialog dialog;

    CocoContextMenu(Context context){
        this.context = context;
    }


    public static ICocoContextMenu createContextMenu(Context context){
        return new CocoContextMenu(context);

    }

    @Override
    public void setHeaderTitle(int headerTitleRes){
        // The resource is resolved now, so the stored header is plain text from this point on.
        headerTitle = HelperFunc.getString(headerTitleRes);
    }

    @Override
    public void setHeaderTitle(CharSequence title){
        headerTitle = title;
    }

    @Override
    public void addItem(int itemId,int titleRes){
        items.add(new MenuItem2(itemId,titleRes));
    }

    @Override
    public void addItem(int itemId,String title){
        items.add(new MenuItem2(itemId,title));
    }

    @Override
    public void setCocoMenuItemClickListener(
            ICocoContextMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void show(){
        int size = items.size();
        // With no items nothing is built or shown and the dialog field keeps its previous value.
        if(size>0){
            String[] ss = new String[size];
            for(int i = 0;i<size;i++){
                MenuItem2 item = items.get(i);
                // A non-empty literal title wins over the resource id; an item added as (3,
                // "Copy") shows Copy, one added with an int resource shows that resource's text.
                ss[i] = TextUtils.isEmpty(item.title)?HelperFunc.getString(item.titleRes):item.title;
            }
            // A null or empty header falls back to R.string.baba_baba, and the fallback is stored,
            // so it also applies to later show calls.
            if(TextUtils.isEmpty(headerTitle)){
                headerTitle = HelperFunc.getString(R.string.baba_baba);
            }
            dialog = CocoAlertDialog.newBuilder(context)
                    .setTitle(headerTitle)
                    .setItems(ss, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(itemClickListener != null){
                                try{
                                    // Listener exceptions are logged and swallowed so they do not
                                    // escape the dialog's click callback.
                                    itemClickListener.onCocoContextMenuItemClick(context, items.get(which).itemId);
                                }catch(Exception e){
                                    AZusLog.e("CocoContextMenu", e.toString());
                                }
                            }

                        }
                    })
                    .setCancelable(true)
                    .create();

            // Touching outside is a cancel, so it also triggers the cancel listener set below.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if(cancelListener != null){
                        cancelListener.onCancel();
                    }

                }
            });
            dialog.show();

        }
    }

    @Override
    public void dismiss(){
        // Does nothing when no dialog exists; nulling the field makes a second call a no-op.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void setOnCancelListener(OnICocoContextMenuCancelListener mOnCancelListener) {
        cancelListener = mOnCancelListener;
    }


    /**
     * Holds either a resource id or a literal title; the unset one stays 0 or null and show
     * chooses between them.
     */
    private final class MenuItem2{
        private int itemId;
        private int titleRes;
        private String title;

        private MenuItem2(int itemId,int titleRes){
            this.itemId = itemId;
            this.titleRes = titleRes;
        }

        private MenuItem2(int itemId,String title){
            this.itemId  =itemId;
            this.title = title;
        }
    }
}
