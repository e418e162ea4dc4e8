// Stand-in for MaterialStyledDialogs' MaterialStyledDialog (the library is not served by any
// registry), built on material-dialogs: it shows the title, the description and the positive and
// negative buttons with their callbacks. Style, header, icon and animations are taken and not drawn.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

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

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setHeaderDrawable(int drawableRes) {
            return this;
        }

        public Builder setIcon(int drawableRes) {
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
            MaterialStyledDialog dialog = new MaterialStyledDialog(builder.build());
            dialog.show();
            return dialog;
        }
    }
}
