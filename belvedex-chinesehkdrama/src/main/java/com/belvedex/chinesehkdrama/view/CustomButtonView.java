/*
 * Custom button built as a RelativeLayout that inflates one child layout, styles itself from XML
 * attributes and forwards clicks on an inner view to its own listener type. Each constructor
 * inflates the child first, reads the cb attributes, sets a rounded bordered background, then
 * configures the inner clickable view and text view and finally applies the enabled state.
 * setEnabled attaches or removes the inner click handler and changes the text color and background
 * alpha, so it needs the background and both child views to be ready.
 */
package com.belvedex.chinesehkdrama.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvedex.chinesehkdrama.R;

public class CustomButtonView extends RelativeLayout {
    /**
     * Kept so the anonymous click handler can pass this button, since this inside the handler
     * refers to the handler itself.
     */
    private CustomButtonView customButtonView = this;

    private Context context;
    private int backgroundColor;
    private int borderColor;
    private int borderSize;
    private int padding;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int cornerRadius;
    private int textSize;
    private boolean enabled;
    private boolean textAllCaps;

    private TextView textView;
    private View clickableView;

    /**
     * Read when each click happens, so a listener set after setEnabled still receives clicks.
     */
    private OnClickListener onclickListener;

    public CustomButtonView(Context context) {
        // No attributes give the same defaults as a layout that sets none.
        this(context, null);
    }

    /**
     * Attribute defaults: white background and border, zero border, radius and paddings, enabled
     * and not all caps. A text size of 0 keeps the size from the inflated layout.
     */
    public CustomButtonView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initView();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);
        String text = typedArray.getString(R.styleable.CustomButtonView_cbText);
        paddingLeft = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingLeft, 0);
        paddingTop = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingTop, 0);
        paddingRight = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingRight, 0);
        paddingBottom = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingBottom, 0);
        padding = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPadding, 0);
        backgroundColor = typedArray.getColor(R.styleable.CustomButtonView_cbBackgroundColor, Color.WHITE);
        borderColor = typedArray.getColor(R.styleable.CustomButtonView_cbBorderColor, Color.WHITE);
        borderSize = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbBorderSize, 0);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbCornerRadius, 0);
        textSize = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbTextSize, 0);
        enabled = typedArray.getBoolean(R.styleable.CustomButtonView_cbEnabled, true);
        textAllCaps = typedArray.getBoolean(R.styleable.CustomButtonView_cbTextAllCaps, false);
        typedArray.recycle();

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke(borderSize, borderColor);
        // setBackground exists from API 16; earlier versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gd);
        }else {
            this.setBackgroundDrawable(gd);
        }

        // getChildAt(0) is the view added by initView, so initView must run before these lookups.
        clickableView = this.getChildAt(0).findViewById(R.id.main_view);
        clickableView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        textView = (TextView) this.getChildAt(0).findViewById(R.id.text_view);
        textView.setText(text);
        textView.setAllCaps(textAllCaps);
        // The size is already in pixels from getDimensionPixelSize, so the PX unit keeps it from
        // being scaled again; for example 16dp at density 2.0 arrives as 32 and is set as 32 px.
        if (textSize>0){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Must come after the background and both child views are set, since setEnabled uses all
        // three.
        this.setEnabled(enabled);
    }

    /**
     * Same steps as the two-argument constructor; defStyle goes only to the superclass, and the
     * attributes are read without it.
     */
    public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);
        String text = typedArray.getString(R.styleable.CustomButtonView_cbText);
        paddingLeft = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingLeft, 0);
        paddingTop = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingTop, 0);
        paddingRight = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingRight, 0);
        paddingBottom = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPaddingBottom, 0);
        padding = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbPadding, 0);
        backgroundColor = typedArray.getColor(R.styleable.CustomButtonView_cbBackgroundColor, Color.WHITE);
        borderColor = typedArray.getColor(R.styleable.CustomButtonView_cbBorderColor, Color.WHITE);
        borderSize = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbBorderSize, 0);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbCornerRadius, 0);
        textSize = typedArray.getDimensionPixelSize(R.styleable.CustomButtonView_cbTextSize, 0);
        enabled = typedArray.getBoolean(R.styleable.CustomButtonView_cbEnabled, true);
        textAllCaps = typedArray.getBoolean(R.styleable.CustomButtonView_cbTextAllCaps, false);
        typedArray.recycle();

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke(borderSize, borderColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gd);
        }else {
            this.setBackgroundDrawable(gd);
        }

        clickableView = this.getChildAt(0).findViewById(R.id.main_view);
        clickableView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        textView = (TextView) this.getChildAt(0).findViewById(R.id.text_view);
        textView.setText(text);
        textView.setAllCaps(textAllCaps);
        if (textSize>0){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        this.setEnabled(enabled);
    }

    private void initView(){
        // Inflated with no parent, so addView attaches it with default layout parameters for this
        // RelativeLayout.
        View view = inflate(context, R.layout.custom_button_view, null);
        this.addView(view);
    }

    /**
     * Takes this class's OnClickListener, not View.OnClickListener, so it overloads rather than
     * replaces View's method; clicks reach it only through the inner view while enabled.
     */
    public void setOnClickListener(OnClickListener onclickListener){
        this.onclickListener = onclickListener;
    }

    public void setText(String text){
        textView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (isEnabled()){
            textView.setTextColor(Color.WHITE);
            this.getBackground().setAlpha(255);
            // A new handler is attached on each enable; it forwards to the stored listener only
            // when one is set.
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclickListener!=null){
                        onclickListener.onClick(customButtonView);
                    }
                }
            });
        }else {
            textView.setTextColor(0xFFf6f6f6);
            // Alpha 200 of 255 dims the background; enabling restores 255. The drawable's alpha is
            // changed in place.
            this.getBackground().setAlpha(200);
            clickableView.setOnClickListener(null);
        }
    }

    /**
     * Receives this button as the view argument, not the inner view that was actually tapped.
     */
    public interface OnClickListener{
        public void onClick(View view);
    }
}
