/*
 * A RelativeLayout that acts as a button. It inflates custom_button_view into itself and reads the
 * CustomButtonView XML attributes for text, padding, colors, border, corner radius, text size,
 * caps and enabled state. It paints its own rounded GradientDrawable background. Clicks land on
 * the inflated main_view child and are forwarded, only while enabled, to a listener of the class's
 * own OnClickListener type. Both attribute constructors run the same steps. initView must come
 * first, since the children are found through getChildAt(0), and setEnabled needs textView,
 * clickableView and the background to exist already.
 */
package com.galnevia.chinesehkdrama.view;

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

import com.galnevia.chinesehkdrama.R;

public class CustomButtonView extends RelativeLayout {

    private Context context;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int padding;

    private int backgroundColor;
    private int borderColor;
    private int borderSize;
    private int cornerRadius;
    private int textSize;

    private boolean enabled;
    private boolean textAllCaps;

    private TextView textView;
    private View clickableView;

    private OnClickListener onClickListener;
    /**
     * Holds this view for the anonymous click handler, where this refers to the handler itself.
     */
    private CustomButtonView customButtonView = this;

    public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

        // defStyle goes only to super, not to this call, so values supplied through that default
        // style attribute are not read here.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);

        // If buttonText is left out the result is null, which the TextView shows as empty.
        String text = styledAttributes.getString(R.styleable.CustomButtonView_buttonText);
        paddingLeft = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingLeft, 0);
        paddingTop = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingTop, 0);
        paddingRight = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingRight, 0);
        paddingBottom = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingBottom, 0);
        padding = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPadding, 0);
        backgroundColor = styledAttributes.getColor(R.styleable.CustomButtonView_buttonBackgroundColor, Color.WHITE);
        borderColor = styledAttributes.getColor(R.styleable.CustomButtonView_buttonBorderColor, Color.WHITE);
        borderSize = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonBorderSize, 0);
        cornerRadius = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonCornerRadius, 0);
        textSize = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonTextSize, 0);
        enabled = styledAttributes.getBoolean(R.styleable.CustomButtonView_buttonEnabled, true);
        textAllCaps = styledAttributes.getBoolean(R.styleable.CustomButtonView_buttonCaps, false);
        styledAttributes.recycle();

        // Background color, border and corners are drawn on this layout itself, not on the
        // inflated child.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(borderSize, borderColor);
        // setBackground exists from API 16; older releases take the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gradientDrawable);
        }
        else
            this.setBackgroundDrawable(gradientDrawable);

        // getChildAt(0) is the view added by initView. The padding attributes go on main_view
        // rather than on this layout, so they shape the clickable area.
        clickableView = getChildAt(0).findViewById(R.id.main_view);
        clickableView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        textView = (TextView) getChildAt(0).findViewById(R.id.text_view);
        textView.setText(text);
        textView.setAllCaps(textAllCaps);


        // Zero, the default when buttonTextSize is absent, keeps the size from the inflated
        // layout. The value is already in pixels from getDimensionPixelSize, so it is set as
        // COMPLEX_UNIT_PX to avoid scaling it twice. For example, 16dp at density 2 reads as 32
        // and is set as 32 px.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Runs last because it uses textView, clickableView and the background set above.
        setEnabled(enabled);


    }

    /**
     * Repeats the three-argument constructor's steps; the one-argument constructor arrives here
     * with null attrs.
     */
    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);

        String text = styledAttributes.getString(R.styleable.CustomButtonView_buttonText);
        paddingLeft = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingLeft, 0);
        paddingTop = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingTop, 0);
        paddingRight = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingRight, 0);
        paddingBottom = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingBottom, 0);
        padding = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPadding, 0);
        backgroundColor = styledAttributes.getColor(R.styleable.CustomButtonView_buttonBackgroundColor, Color.WHITE);
        borderColor = styledAttributes.getColor(R.styleable.CustomButtonView_buttonBorderColor, Color.WHITE);
        borderSize = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonBorderSize, 0);
        cornerRadius = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonCornerRadius, 0);
        textSize = styledAttributes.getDimensionPixelSize(R.styleable.CustomButtonView_buttonTextSize, 0);
        enabled = styledAttributes.getBoolean(R.styleable.CustomButtonView_buttonEnabled, true);
        textAllCaps = styledAttributes.getBoolean(R.styleable.CustomButtonView_buttonCaps, false);
        styledAttributes.recycle();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(borderSize, borderColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gradientDrawable);
        }
        else
            this.setBackgroundDrawable(gradientDrawable);

        clickableView = getChildAt(0).findViewById(R.id.main_view);
        clickableView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        textView = (TextView) getChildAt(0).findViewById(R.id.text_view);
        textView.setText(text);
        textView.setAllCaps(textAllCaps);


        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        setEnabled(enabled);

    }


    /**
     * No attributes give the same defaults as a layout that sets none.
     */
    public CustomButtonView(Context context) {
        this(context, null);
    }


    private void initView() {
        // Inflated with a null root, so the layout params on the XML root are not applied, and
        // addView gives the child this layout's default params.
        View view = inflate(context, R.layout.custom_button_view, null);
        this.addView(view);
    }


    /**
     * Overloads rather than overrides View.setOnClickListener, because the parameter is the nested
     * interface. A View.OnClickListener passed in goes to the inherited method instead, which does
     * not reach clickableView. The listener may be set before or after setEnabled.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        // Branches on isEnabled() after super has stored the state. Enabled means white text, an
        // opaque background (alpha 255) and an installed click handler. Disabled means a fixed
        // light text color, a background alpha of 200 out of 255 (about 78%) and no handler, so
        // taps on main_view do nothing.
        if (this.isEnabled()) {
            textView.setTextColor(Color.WHITE);
            getBackground().setAlpha(255);
            // A new handler is made on each enabled call. It reads onClickListener at click time,
            // so a listener set later is still used.
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(customButtonView);
                    }
                }
            });
        } else {
            textView.setTextColor(0xFFF6F6F6);
            getBackground().setAlpha(200);
            clickableView.setOnClickListener(null);
        }

    }


    /**
     * A click callback separate from View.OnClickListener. Its onClick receives the whole
     * CustomButtonView, not the inner child that was tapped.
     */
    public interface OnClickListener {
        void onClick(View v);
    }


}
