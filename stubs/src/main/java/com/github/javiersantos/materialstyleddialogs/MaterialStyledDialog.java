// Stand-in for MaterialStyledDialogs' MaterialStyledDialog (the library is not served by any
// registry), built on material-dialogs: for Style.HEADER_WITH_ICON it shows the header drawable as
// a band across the top with the icon on it, then the title, the description and the positive and
// negative buttons with their callbacks. Animations are taken and not played.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {
    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final MaterialDialog.Builder builder;
        private CharSequence title;
        private CharSequence description;
        private Style style;
        private int headerDrawableRes;
        private int iconRes;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setHeaderDrawable(int drawableRes) {
            headerDrawableRes = drawableRes;
            return this;
        }

        public Builder setIcon(int drawableRes) {
            iconRes = drawableRes;
            return this;
        }

        public Builder withIconAnimation(boolean animate) {
            return this;
        }

        public Builder withDialogAnimation(boolean animate) {
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public MaterialStyledDialog show() {
            Context context = builder.getContext();
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            if (style == Style.HEADER_WITH_ICON) {
                FrameLayout header = new FrameLayout(context);
                header.setBackgroundResource(headerDrawableRes);
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconRes);
                header.addView(icon, new FrameLayout.LayoutParams(dp(context, 56), dp(context, 56), Gravity.CENTER));
                view.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 120)));
            }
            view.addView(text(context, title, 20, Typeface.BOLD, 0xDE000000));
            view.addView(text(context, description, 16, Typeface.NORMAL, 0x8A000000));
            builder.customView(view, false);
            MaterialStyledDialog dialog = new MaterialStyledDialog(builder.build());
            dialog.show();
            return dialog;
        }

        private static TextView text(Context context, CharSequence text, int sizeSp, int typefaceStyle, int color) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(sizeSp);
            view.setTypeface(null, typefaceStyle);
            view.setTextColor(color);
            view.setPadding(dp(context, 24), dp(context, 16), dp(context, 24), 0);
            return view;
        }

        private static int dp(Context context, int dp) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }
}
