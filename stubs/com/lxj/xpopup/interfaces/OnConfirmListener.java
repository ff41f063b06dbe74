// Stand-in for the XPopup library's confirm listener (called when the confirm button is pressed).
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
