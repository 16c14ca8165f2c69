/*
 * A full-screen modal dialog that shows an update title and description and forwards a tap on the
 * confirm button to an UpdateClickListener. All setup runs in the constructor, so the views exist
 * as soon as the object is built. The dialog ignores outside touches and swallows every key, which
 * leaves the confirm button as the only way to act on it.
 */
package com.melrodex.fullnine.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrodex.fullnine.R;
import com.melrodex.fullnine.custom.clicklistener.UpdateClickListener;

public class UpdateDialog extends Dialog {

    private UpdateClickListener updateClickListener;
    private Context mContext;
    private String mTitle;
    private String mContent;

    public UpdateDialog(@NonNull Context context, String title, String content, UpdateClickListener updateClickListener) {
        super(context, R.style.DialogTheme);
        mContext = context;
        mTitle = title;
        mContent = content;
        this.updateClickListener=updateClickListener;
        init();
    }

    private void init() {

        this.setContentView(R.layout.dialog_updata);
        //对话框的宽和高设为屏幕的宽和高
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = dm.widthPixels;
        p.height = dm.heightPixels;
        setCanceledOnTouchOutside(false);
        getWindow().setAttributes(p);

        TextView title = findViewById(R.id.tv_title);
        TextView content = findViewById(R.id.tv_content);
        title.setText(mTitle);
        content.setText(mContent);

        //升级按钮
        TextView button = findViewById(R.id.tvConfirm);

        //设置监听
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here; the listener decides, as MainActivity
                // does after starting the download.
                updateClickListener.update();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including back, so no key can dismiss the dialog.
        return true;
    }
}
