/*
 * Contract for a titled context menu of id-tagged items, with listeners for item clicks and for
 * cancellation.
 */
package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;

public interface ICocoContextMenu {
    public interface ICocoContextMenuItemClickListener{
        /**
         * itemId is the id passed to addItem, not the row position.
         */
        void onCocoContextMenuItemClick(Context context,int itemId);
    }
    void setHeaderTitle(int headerTitleRes);
    void setHeaderTitle(CharSequence title);
    void addItem(int itemId, int titleRes);
    void addItem(int itemId, String title);
    void setCocoMenuItemClickListener(
            ICocoContextMenuItemClickListener listener);
    public void show();
    public void dismiss();

    /**
     * 根据需要设置取消监听
     * @param mOnCancelListener
     */
    void setOnCancelListener(OnICocoContextMenuCancelListener mOnCancelListener);

    public interface OnICocoContextMenuCancelListener{
        void onCancel();
    }

}
