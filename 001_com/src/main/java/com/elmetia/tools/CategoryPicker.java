package com.elmetia.tools;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmetia.model.AppConstants;

import java.util.ArrayList;

/**
 * A drop-down list of the topic categories, as wide as its anchor, with the current category
 * checked. Choosing one closes it and tells the listener.
 */
public final class CategoryPicker {
    private static final int BACKGROUND = 0xFFFFFFFF;

    public interface Listener {
        void onSelected(int categoryId, String name);
    }

    private CategoryPicker() {
    }

    /**
     * @param above shows the list above the anchor instead of below it
     * @param focusable lets a touch outside the list or the back key close it
     */
    public static void show(Activity activity, View anchor, boolean above, boolean focusable,
            int selectedId, final Listener listener) {
        // AppConstants.categories must already be loaded. The names keep its order, so a click
        // position indexes it directly.
        final ArrayList<AppConstants.TopicCategory> categories = AppConstants.categories;
        ArrayList<String> names = new ArrayList<String>();
        // Stays -1 when no category has selectedId, and then nothing is checked.
        int checked = -1;
        for (int i = 0; i < categories.size(); i++) {
            names.add(categories.get(i).name);
            if (categories.get(i).id == selectedId) {
                checked = i;
            }
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        // The width copies the anchor's current width, so the anchor must already be laid out or
        // the list is 0 wide.
        final PopupWindow popup = new PopupWindow(list, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        // Without a background, older platforms let neither an outside touch nor the back key
        // dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(BACKGROUND));
        popup.setOutsideTouchable(focusable);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the listener runs, so the listener may open another picker or
                // page.
                popup.dismiss();
                AppConstants.TopicCategory category = categories.get(position);
                listener.onSelected(category.id, category.name);
            }
        });
        if (above) {
            // Measured at the anchor's exact width with unbounded height to learn the full list
            // height before showing. The drop-down starts at the anchor's bottom, so the offset
            // lifts it by both heights: a 48 px anchor and a 300 px list give -348.
            list.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popup.showAsDropDown(anchor, 0, -anchor.getHeight() - list.getMeasuredHeight());
        } else {
            popup.showAsDropDown(anchor);
        }
    }
}
