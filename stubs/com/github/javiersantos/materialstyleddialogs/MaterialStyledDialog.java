// Stand-in for the styled dialog (no registry serves it here): its Builder hands title, text,
// buttons and their callbacks on to material-dialogs' MaterialDialog.Builder, which shows it.
// The header style is not drawn.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        /**
         * The style argument is dropped, whereas the real builder draws the chosen header above
         * the title.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            builder.positiveText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        /**
         * Returns the MaterialDialog itself, whereas the real Builder.show() returns a
         * MaterialStyledDialog.
         */
        public MaterialDialog show() {
            return builder.show();
        }
    }
}
