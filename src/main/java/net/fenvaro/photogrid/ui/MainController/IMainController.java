package net.fenvaro.photogrid.ui.MainController;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;

import java.util.List;
import java.util.Map;

import net.fenvaro.photogrid.EditerActivity;
import net.fenvaro.photogrid.EditerBase;
import net.fenvaro.photogrid.ui.EditerView;
import net.fenvaro.photogrid.ui.GroupView;
import net.fenvaro.photogrid.ui.TextDrawable;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.xml.LayoutParams;

/**
 * The editor's tool bar and the decks and panels it opens below the editing area.
 */
public interface IMainController {

	void init(EditerActivity activity, FragmentManager fragmentManager, int containerId,
			SharedPreferences preferences);

	/** One tool a map: "icon" (drawable id), "title", "key"; a click runs the module's action. */
	void setAdapter(List<? extends Map<String, Object>> data, EditerBase module);

	void statusToIdle();

	void onTextFontChanged(Typeface typeface, String fontPath);

	void onSwapChanged();

	void showSingleController(GroupView view, PhotoGridUtil.EditMode mode);

	void showTextControlPanel(TextDrawable drawable);

	void showTextControlPanel(EditerView view);

	void showLayoutDeck(int count, GroupView view, List<LayoutParams> layouts);

	void showRatioDeck(GroupView view);

	void showBackgroundDeck(GroupView view);

	void showDrawControlBar(GroupView view);

	void showFrameDeck(GroupView view);

	void showStickerBox(GroupView view);
}
