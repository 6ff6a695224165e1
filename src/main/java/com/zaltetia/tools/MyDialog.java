/*
 * Builder collects a title, a message, and up to two button texts with their listeners. create
 * turns them into a themed dialog with the custom layout. Texts given as resource ids are resolved
 * at the set call through the builder's context. Each create call inflates a fresh view and
 * returns a new dialog, so one builder can produce several.
 */
package com.zaltetia.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltetia.R;

/**
 * 自定义提示框：标题、内容和最多两个按钮，按钮只在设置后显示
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * getString throws Resources.NotFoundException here, at the set call, for an unknown id.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Delegates to the String overload, so both overloads store the text and listener the same
		 * way.
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.Dialog);
			// Inflating with a null parent means the root element's layout parameters from the XML
			// are not applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// A title or message that was never set is null, which a TextView shows as empty. Each
			// button is shown only if its text was set.
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final MyDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no text is set to GONE, so it takes no space in the layout.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// The click only forwards this dialog and which to the listener. It does not dismiss,
			// so the listener must call dismiss to close the dialog. A button set with a null
			// listener is shown but does nothing.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
