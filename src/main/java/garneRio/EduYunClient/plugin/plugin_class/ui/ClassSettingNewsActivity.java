/*
 * Shows a read-only class or group explanation passed in the intent, or a placeholder message when
 * it is empty. pageIdentify 0 picks class wording for the placeholder and the title; any other
 * value picks group wording.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingNewsActivity extends BaseTitleActivity {


    private String classNews;
    private TextView nonews;
    private TextView classNewsText;
    private RelativeLayout newsPanel;
    private int pageIdentify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_news);
        init();
    }

    protected void getIntentData() {
        classNews = getIntent().getStringExtra("classNews");
        // When StringFormatUtil reports the extra as empty, it becomes an empty string, so the
        // equals check in init does not dereference null.
        if (StringFormatUtil.isStringEmpty(classNews))
            classNews = "";
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    private void init() {
        nonews = (TextView) findViewById(R.id.class_setting_nonews);
        classNewsText = (TextView) findViewById(R.id.class_setting_news_content);
        newsPanel = (RelativeLayout) findViewById(R.id.class_setting_news_panel);
        if (pageIdentify == 0) {
            nonews.setText(R.string.hint_no_class_explain);
        } else {
            nonews.setText(R.string.hint_no_group_explain);
        }
        // Exactly one of the content panel and the placeholder is visible: non-empty text shows
        // the panel with the text, and empty text shows only the placeholder.
        if (!classNews.equals("")) {
            newsPanel.setVisibility(View.VISIBLE);
            nonews.setVisibility(View.GONE);
            classNewsText.setText(classNews);
        } else {
            newsPanel.setVisibility(View.GONE);
            nonews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        if (pageIdentify == 0) {
            setTitleMiddle(R.string.str_class_explain);
        } else {
            setTitleMiddle(R.string.str_group_explain);
        }
        setDefaultBack();
    }
}
