package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A PopupMenu that shows its items' icons beside their titles.
 */
public class IconPopupMenu extends PopupMenu {

	public IconPopupMenu(Context context, View anchor) {
		super(context, anchor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setForceShowIcon(true);
		}
	}
}
