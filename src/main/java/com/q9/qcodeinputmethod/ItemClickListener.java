/*
 * Turns each tap in the edit dialog's list into a context-menu action on the owner's current
 * InputConnection; positions 0 to 4 follow the item order in the comment below, and any other
 * position does nothing. The owner's selectingText flag records whether selection mode is on.
 */
package com.q9.qcodeinputmethod;

import android.content.DialogInterface;
import android.view.inputmethod.InputConnection;

final class ItemClickListener implements DialogInterface.OnClickListener {
  final QCodeInputMethod owner;

  ItemClickListener(QCodeInputMethod ims) {
    owner = ims;
  }

  // 全選, 開始/停止選取, 剪下, 複製, 貼上
  public final void onClick(DialogInterface dialogInterface, int i) {
    InputConnection ic = owner.getCurrentInputConnection();
    switch (i) {
    case 0:
      ic.performContextMenuAction(android.R.id.selectAll);
      break;
    case 1:
      // The flag picks stop or start, then is flipped so it matches the mode just set.
      ic.performContextMenuAction(owner.selectingText ? android.R.id.stopSelectingText : android.R.id.startSelectingText);
      owner.selectingText = !owner.selectingText;
      break;
    case 2:
      ic.performContextMenuAction(android.R.id.cut);
      break;
    case 3:
      ic.performContextMenuAction(android.R.id.copy);
      break;
    case 4:
      ic.performContextMenuAction(android.R.id.paste);
      break;
    }
  }
}
