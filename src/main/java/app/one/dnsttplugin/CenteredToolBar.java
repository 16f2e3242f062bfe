/*
 * Toolbar that shows its title in a wrap-content TextView it adds as a child centred with
 * Gravity.CENTER; setTitle writes into that view.
 */
package app.one.dnsttplugin;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/** A Toolbar whose title stands in its centre. */
public class CenteredToolBar extends Toolbar {

    private final TextView title;

    public CenteredToolBar(Context context) {
        super(context);
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }
}
