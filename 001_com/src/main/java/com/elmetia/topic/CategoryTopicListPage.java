package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.model.AppConstants;
import com.elmetia.res.R;

import java.util.HashMap;

/**
 * The topics of one category, chosen in the category picker and passed as the "category-id"
 * extra. Its header's button opens PublishTopicPage for that category.
 */
public class CategoryTopicListPage extends TopicListPage {
    /**
     * Set only in the constructor, so the title and the publish button always use the category the
     * page opened with, whatever becomes of the inherited categoryId.
     */
    private int pageCategoryId;

    public CategoryTopicListPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // A missing extra gives category 0.
        pageCategoryId = intent.getIntExtra("category-id", 0);
        categoryId = pageCategoryId;
    }

    @Override
    protected View createHeaderView(Context context) {
        TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
        options.leftEnabled = true;
        options.title = getCategoryName();
        options.text = context.getString(R.string.publish_topic_button);
        options.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs a login; when checkLogin returns false nothing opens here.
                if (CoreUtils.checkLogin(CategoryTopicListPage.this)) {
                    Intent intent = new Intent();
                    intent.putExtra("category-id", pageCategoryId);
                    openPage(getHostContext(), new PublishTopicPage(getHostContext(), intent, null));
                }
            }
        };
        return TabbarFactory.createActionBar(context, this, options);
    }

    private String getCategoryName() {
        if (AppConstants.categories != null) {
            for (AppConstants.TopicCategory category : AppConstants.categories) {
                if (category.id == pageCategoryId) {
                    return category.name;
                }
            }
        }
        // No match, or no categories loaded, gives a null title.
        return null;
    }

    /**
     * The category is fixed here, so the picker does not open again on this page.
     */
    @Override
    protected void tryShowCategoryPicker() {
    }
}
