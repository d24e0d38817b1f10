/*
 * A reusable confirm dialog with up to two buttons, configured through chained setters and then
 * shown through a fragment transaction. initView reads the stored fields to fill the title, the
 * content and the two buttons, falling back to built-in texts and to dismiss actions where nothing
 * was set. show adds the fragment only when it is not already added and no fragment holds the same
 * tag. onStart sizes the window from the shorter screen side. onDestroy drops the views and
 * listeners, while texts and flags stay on the shared instance.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class TwCommomDialog extends BaseCustomDialogFragment{
    //点击右边面按钮事件
    private View.OnClickListener rightClickListener;
    //点击左边按钮事件
    private View.OnClickListener leftClickListener;
    // 右边按钮文字
    private String rightText;
    //左边按钮文字
    private String leftText;
    //标题
    private String title;
    //内容
    private String content;
    //内容颜色
    private int contentColor = 0;
    //按钮颜色
    private int buttonColor = 0;
    //内容字体大小
    private int textSize = 12;
    //标题的点击事件
    private View.OnClickListener eltator_Click_titleListern;
    /**
     * When true, initView hides the right button and the left button stays as the only action. The
     * left button keeps leftClickListener, or a dismiss action when no listener is set.
     */
    private boolean isShowOneBtn = false;
    //只显示一个按钮时的按钮文字
    private String oneKeyMsg;

    /**
     * Shared by all callers. Its texts and flags are never reset after a dialog closes, so a title
     * set earlier carries over to later shows; its views, listeners and Activity are let go when
     * the dialog is destroyed.
     */
    private static volatile TwCommomDialog defaultInstance;

    /**
     * These views are looked up again on every initView and nulled in onDestroy, so they are valid
     * only while the dialog's view exists.
     */
    private TextView eltator_tv_dialog_title,eltator_tv_dialog_content,eltator_tv_dialog_lift,eltator_tv_dialog_right;

    /**
     * This is double-checked locking on a volatile field. The first caller creates the instance
     * and every later caller gets the same object, so setters called by one caller also shape the
     * next show by another.
     */
    public static TwCommomDialog getDefault() {
        if (defaultInstance == null) {
            synchronized (TwCommomDialog.class) {
                if (defaultInstance == null) {
                    defaultInstance = new TwCommomDialog();
                }
            }
        }
        return defaultInstance;
    }

    public TwCommomDialog setRightBtnText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public TwCommomDialog setLeftBtnText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public TwCommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public TwCommomDialog setContentColor(int contentColor) {
        this.contentColor = contentColor;
        return this;
    }

    public TwCommomDialog setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }
    /**
     * initView applies this only when it is above 0, so 0 or a negative value leaves the layout's
     * own size.
     */
    public TwCommomDialog setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * This forwards to DialogFragment.setCancelable, which controls whether back presses and
     * outside taps close the dialog.
     */
    public TwCommomDialog setDiaCancelable(boolean isCancelable) {
        super.setCancelable(isCancelable);
        return this;
    }

    /**
     * Passing null makes initView install a listener that only dismisses.
     */
    public TwCommomDialog setRightClickListener(View.OnClickListener clickListener) {
        this.rightClickListener = clickListener;
        return this;
    }
    public TwCommomDialog setLeftClickListener(View.OnClickListener clickListener) {
        this.leftClickListener = clickListener;
        return this;
    }

    public TwCommomDialog setTitle(String strtitle) {
        this.title = strtitle;
        return this;
    }

    public TwCommomDialog setClickTitleListern(View.OnClickListener clickListener) {
        this.eltator_Click_titleListern = clickListener;
        return this;
    }

    public TwCommomDialog setShowOneBtn(boolean showOneBtn) {
        isShowOneBtn = showOneBtn;
        return this;
    }

    public TwCommomDialog setOneKeyMsg(String oneKeyMsg) {
        this.oneKeyMsg = oneKeyMsg;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_commom";
    }

    /**
     * The order of steps matters here. The one-button step runs after both buttons are set up, so
     * oneKeyMsg overrides the left text. buttonColor is applied to both buttons even when the
     * right one is hidden.
     */
    @Override
    public void initView(View view) {
        eltator_tv_dialog_title=(TextView)view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_dialog_title"));
        if(!TextUtils.isEmpty(title)){
            eltator_tv_dialog_title.setText(title);
        }
        if(eltator_Click_titleListern!=null){
            eltator_tv_dialog_title.setOnClickListener(eltator_Click_titleListern);
        }
        eltator_tv_dialog_content=(TextView)view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_dialog_content"));
        // content is always written, even when null, so the layout's own text is replaced. The
        // title, by contrast, is only written when it is non-empty.
        eltator_tv_dialog_content.setText(content);
        // A value of 0 means "unset", so a fully transparent color (0x00000000) cannot be chosen
        // as the content color.
        if (contentColor != 0) {
            eltator_tv_dialog_content.setTextColor(contentColor);
        }
        if (textSize > 0) {
            eltator_tv_dialog_content.setTextSize(textSize);
        }

        eltator_tv_dialog_lift=(TextView)view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_dialog_lift"));
        // The left button falls back to "取消" when leftText is null or empty.
        String leftBtnTxt="取消";
        eltator_tv_dialog_lift.setText(TextUtils.isEmpty(leftText)?leftBtnTxt:leftText);
        if(leftClickListener!=null){
            eltator_tv_dialog_lift.setOnClickListener(leftClickListener);
        }else{
            eltator_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        eltator_tv_dialog_right=(TextView)view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_dialog_right"));
        // The right button falls back to "确定" when rightText is null or empty.
        String rightBtnTxt="确定";
        eltator_tv_dialog_right.setText(TextUtils.isEmpty(rightText)?rightBtnTxt:rightText);
        if(rightClickListener!=null){
            eltator_tv_dialog_right.setOnClickListener(rightClickListener);
        }else{
            eltator_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // For example, with leftText "Back" and oneKeyMsg "OK", the left button shows "OK". With
        // an empty oneKeyMsg it keeps "Back", or "取消" when leftText is also empty.
        if (isShowOneBtn) {
            eltator_tv_dialog_right.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(oneKeyMsg)) {
                eltator_tv_dialog_lift.setText(oneKeyMsg);
            }
        }

        if (buttonColor != 0) {
            eltator_tv_dialog_lift.setBackgroundColor(buttonColor);
            eltator_tv_dialog_right.setBackgroundColor(buttonColor);
        }
        // The title gets a fixed opaque background only for a non-empty channel id other than "1"
        // and "68". An empty id, or either of those two ids, keeps the layout's background.
        if (!TextUtils.isEmpty(TwBaseInfo.gChannelId) && !TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68")) {
            if (eltator_tv_dialog_title != null) {
                eltator_tv_dialog_title.setBackgroundColor(0xFF3389EC);
            }
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
        } else {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("eltator","TwCommomDialog onStart");
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // Both sides come from the shorter screen side. For example, 1920x1080 in landscape gives
        // 1080*0.8=864 by 1080*0.75=810, and 1080x1920 in portrait gives the same 864x810. The int
        // casts truncate the results.
        if (dm.widthPixels > dm.heightPixels) {
            getDialog().getWindow().setLayout(
                    (int) (dm.heightPixels * 0.8),
                    (int) (dm.heightPixels * 0.75));
        } else {
            getDialog().getWindow().setLayout(
                    (int) (dm.widthPixels * 0.8),
                    (int) (dm.widthPixels * 0.75));
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        eltator_tv_dialog_title = eltator_tv_dialog_content = eltator_tv_dialog_lift = eltator_tv_dialog_right = null;
        rightClickListener = leftClickListener = eltator_Click_titleListern = null;
        mContext = null;
    }
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }
    /**
     * This calls the base dismiss, the variant without state loss, and the argument is not read.
     */
    public void dismiss(boolean shouldAnimate) {
        super.dismiss();
    }
}
