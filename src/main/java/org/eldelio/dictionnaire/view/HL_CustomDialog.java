/*
 * A Dialog built from R.layout.hl_custom_dialog with a title, a message and two buttons. Builder
 * collects the texts and DialogInterface listeners. create fills the views and wires each button
 * to call its listener with this dialog and BUTTON_POSITIVE or BUTTON_NEUTRAL. The buttons do not
 * dismiss the dialog themselves; a listener has to call dismiss.
 */
package org.eldelio.dictionnaire.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.eldelio.dictionnaire.R;

/**
 * 自定义样式的提示框：标题、内容、"是"/"否"两个按钮
 */
public class HL_CustomDialog extends Dialog {

	public HL_CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String neutralText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener neutralListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text,
				DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		public HL_CustomDialog create() {
			final HL_CustomDialog dialog = new HL_CustomDialog(context);
			// requestWindowFeature must come before setContentView, otherwise Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.hl_custom_dialog);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message))
					.setText(message);
			// Both buttons are always bound. create reads the fields when it is called, so setters
			// called afterwards do not change that dialog.
			bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.dialog_neutral),
					neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
			return dialog;
		}

		/**
		 * The listener is called without a null check, so both setPositiveButton and
		 * setNeutralButton must be given a listener before create; otherwise a click on that
		 * button throws NullPointerException.
		 */
		private void bind(final HL_CustomDialog dialog, Button button,
				String text, final DialogInterface.OnClickListener listener,
				final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which lets one listener tell the two buttons apart.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
