package com.ixvoza.smhs.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.smhs.R;

/**
 * This class implements the activity responsible for displaying the how to add a widget to the widget list.
 */
public class AddWidgetActivity
extends BaseActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addwidget_layout);

        // Keeps the scrollbar visible so the user can see the help text is longer than the screen.
        findViewById(R.id.addwidget_layout_textview_scrollview).setScrollbarFadingEnabled(false);

        TextView textView = (TextView) findViewById(R.id.addwidget_layout_textview_text);
        textView.setText(Html.fromHtml(getApplicationContext().getResources().getString(R.string.addwidget_layout_text)));
    }

    /**
     * Both buttons only finish the activity, so closing and confirming behave the same; the layout
     * binds them by name, so keep the signatures.
     */
    public void onClose(View view) {
    	finish();
    }

    public void onOk(View view) {
    	finish();
    }
}
