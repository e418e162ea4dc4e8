/*
 * A bordered, rounded button built as a RelativeLayout around an inflated child layout. Each
 * constructor inflates that layout, reads the CustomButtonView styled attributes, paints a
 * GradientDrawable background, styles the inner text view and then calls setEnabled. setEnabled
 * controls both look and behaviour: it switches the text colour and background alpha, and adds or
 * removes the click handler on the inner main view. A click on that inner view is passed to the
 * listener saved by setOnClickListener, and the listener receives this button, not the inner view.
 */
package com.galnevia.koreandrama.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevia.koreandrama.R;

public class CustomButtonView extends RelativeLayout {

    /**
     * Uses the nested listener type. The handler that setEnabled installs reads this field on each
     * click, so while it is null, clicks do nothing.
     */
    private CustomButtonView.OnClickListener onclickListener;
    /**
     * The inflated child with id main_view. It takes the padding and the real click handler; this
     * layout itself does not.
     */
    private View clickableView;
    private TextView textView;

    /**
     * Colours read from attributes default to white, and sizes default to 0 pixels; they are used
     * while building the background in the constructor.
     */
    private int borderColor, backgroundColor, cornerRadius, borderSize;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom, padding;
    private int textSize;

    private boolean textAllCaps;
    /**
     * Holds the buttonEnabled attribute (default true) for the constructor's final setEnabled
     * call. Later setEnabled calls do not update it, so isEnabled() gives the current state.
     */
    private boolean enabled;

    private Context context;

    /**
     * Kept so the anonymous click handler can pass this button, not the clicked inner view, to the
     * listener.
     */
    private CustomButtonView customButtonView = this;

    /**
     * Needs textView, clickableView and a background, which the attribute constructors set.
     */
    @Override
    public void setEnabled(boolean enabled) {

        // super records the new state first, so isEnabled() below reflects it.
        super.setEnabled(enabled);

        if (isEnabled()) {
            textView.setTextColor(Color.WHITE);
            // Each branch sets the alpha explicitly, 255 when enabled and 200 when disabled, so
            // switching back and forth restores full opacity.
            getBackground().setAlpha(255);
            // A new handler is attached each time the button is enabled. Disabling removes it, so
            // a disabled button ignores taps even when a listener is set.
            clickableView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onclickListener != null) {
                                onclickListener.onClick(customButtonView);
                            }
                        }
                    }
            );
        } else {
            // The disabled state uses opaque near-white text, ARGB 0xFFF6F6F6.
            textView.setTextColor(0xFFF6F6F6);
            getBackground().setAlpha(200);
            clickableView.setOnClickListener(null);
        }

    }

    public CustomButtonView(Context context) {
        // No attributes give the same defaults as a layout that sets none.
        this(context, null);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Adds the inflated layout as child 0. The getChildAt(0) lookups below depend on it
        // already being there.
        initView();
        // The indexes are the attributes' positions in the generated R.styleable.CustomButtonView
        // array.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);

        // Null when buttonText is absent, which leaves the text view showing nothing.
        String text = mTypedArray.getString(R.styleable.CustomButtonView_buttonText);

        paddingLeft = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingLeft, 0);
        paddingTop = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingTop, 0);
        paddingRight = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingRight, 0);
        paddingBottom = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingBottom, 0);
        padding = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPadding, 0);

        backgroundColor = mTypedArray.getColor(R.styleable.CustomButtonView_buttonBackgroundColor, Color.WHITE);
        borderColor = mTypedArray.getColor(R.styleable.CustomButtonView_buttonBorderColor, Color.WHITE);
        borderSize = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonBorderSize, 0);
        cornerRadius = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonCornerRadius, 0);

        textSize = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonTextSize, 0);

        enabled = mTypedArray.getBoolean(R.styleable.CustomButtonView_buttonEnabled, true);
        textAllCaps = mTypedArray.getBoolean(R.styleable.CustomButtonView_buttonCaps, false);
        // Recycled once all values are read, so the array must not be touched after this line.
        mTypedArray.recycle();


        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke(borderSize, borderColor);


        // setBackground exists from API 16 (JELLY_BEAN); older versions use setBackgroundDrawable
        // to apply the same drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            this.setBackground(gd);

        } else {

            this.setBackgroundDrawable(gd);

        }

        // Looked up inside the inflated child. The layout must contain both main_view and
        // text_view, or the calls below fail on a null view.
        clickableView = getChildAt(0).findViewById(R.id.main_view);

        // The side paddings go on the inner view, so the background drawn on this layout surrounds
        // the padded content.
        clickableView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        textView = (TextView) getChildAt(0).findViewById(R.id.text_view);
        textView.setText(text);
        textView.setAllCaps(textAllCaps);
        // 0 means unset and keeps the layout's own text size. A set value is already in pixels,
        // hence COMPLEX_UNIT_PX.
        if (textSize > 0) {
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Called last, so textView, clickableView and the background all exist before setEnabled
        // uses them.
        setEnabled(enabled);

    }

    /**
     * Follows the same steps as the two-argument constructor. defStyle goes only to the
     * superclass, because this obtainStyledAttributes call takes no default style.
     */
    public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonView);

        String text = mTypedArray.getString(R.styleable.CustomButtonView_buttonText);

        paddingLeft = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingLeft, 0);
        paddingTop = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingTop, 0);
        paddingRight = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingRight, 0);
        paddingBottom = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPaddingBottom, 0);
        padding = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonPadding, 0);

        backgroundColor = mTypedArray.getColor(R.styleable.CustomButtonView_buttonBackgroundColor, Color.WHITE);
        borderColor = mTypedArray.getColor(R.styleable.CustomButtonView_buttonBorderColor, Color.WHITE);
        borderSize = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonBorderSize, 0);
        cornerRadius = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonCornerRadius, 0);

        textSize = mTypedArray.getDimensionPixelSize(R.styleable.CustomButtonView_buttonTextSize, 0);

        enabled = mTypedArray.getBoolean(R.styleable.CustomButtonView_buttonEnabled, true);
        textAllCaps = mTypedArray.getBoolean(R.styleable.CustomButtonView_buttonCaps, false);
        mTypedArray.recycle();


        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(cornerRadius);
        gd.setStroke(borderSize, borderColor);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            this.setBackground(gd);

        } else {

            this.setBackgroundDrawable(gd);

        }

        clickableView = getChildAt(0).findViewById(R.id.main_view);

        clickableView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        textView = (TextView) getChildAt(0).findViewById(R.id.text_view);
        textView.setText(text);
        textView.setAllCaps(textAllCaps);
        if (textSize > 0) {
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        setEnabled(enabled);

    }

    private void initView() {

        // With a null root, the inflated root's own layout_ attributes are dropped, and addView
        // gives it this RelativeLayout's default parameters.
        View v = inflate(context, R.layout.custom_button_view, null);
        addView(v);

    }

    /**
     * Only saves the listener. The handler installed by setEnabled reads it on every click, so
     * replacing or clearing it takes effect at once, before or after enabling.
     */
    public void setOnClickListener(OnClickListener onClickListener) {

        this.onclickListener = onClickListener;

    }

    /**
     * Changes only the inner text view, which a constructor must already have set up.
     */
    public void setText(String text) {

        textView.setText(text);

    }

    /**
     * This nested type shadows View.OnClickListener inside the class, which is why the framework
     * listener is written in full as View.OnClickListener.
     */
    public interface OnClickListener {

        public void onClick(View v);

    }


}
