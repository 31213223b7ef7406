/*
 * Builds and shows one of two dialogs from the popup_3_buttons layout, chosen by a string-resource
 * id passed in as selection. The service variant's two buttons open visitor and exhibitor web
 * pages, chosen at construction from the device language and the fair id. The contact variant's
 * two buttons dial the fair's phone number or compose mail to its address. The constructor creates
 * and shows a separate AlertDialog held in alertDialog and registers this object as the click
 * listener for all three buttons. onClick checks selection again to decide what each button does.
 */
package com.obbeto.tnguide.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Fair;

import java.util.Locale;

public class ThreeButtonsDialog extends AlertDialog implements
	android.view.View.OnClickListener {

   /**
    * Used for resources and for starting the intents that the buttons trigger.
    */
   Context context; 

   private AlertDialog       alertDialog;
   private AlertDialog.Builder dialog;
   /**
    * A string resource id compared against LOC_MESSEGUIDE_FAIR_SERVICE and
    * LOC_MESSEGUIDE_FAIR_CONTACT, both here and in onClick.
    */
   private int selection;
   String tel;
   String email;
   String id;
   /**
    * Filled only in the service branch, and read only by the service buttons in onClick.
    */
   String visitorUrl;
   String exhibitorUrl;

	public ThreeButtonsDialog(Context context, int selection, Fair fair) {
		super(context);
		this.context = context;
		this.tel = fair.tel;
		this.email = fair.eMail;
		this.id = fair.id;
		this.selection = selection;
		// Buttons
		if ( selection == R.string.LOC_MESSEGUIDE_FAIR_SERVICE  ) {
			String text1 = context.getString(R.string.LOC_MESSEGUIDE_FAIR_SERVICE_VISITOR_TITLE);
			String text2 = context.getString(R.string.LOC_MESSEGUIDE_FAIR_SERVICE_EXHIBITOR_TITLE);
			
			// Uses this dialog's inflater only to build the layout; the dialog that is actually
			// shown is alertDialog.
			View dialogLayout = getLayoutInflater().inflate(
					R.layout.popup_3_buttons, null);
			if (dialogLayout != null) {
				this.dialog = new AlertDialog.Builder(context);
				dialog.setTitle(context.getResources().getString(R.string.popup_title_service));
				// format is the static String.format called through an instance, so the resource
				// text is the pattern and text1 and text2 fill its placeholders.
				dialog.setMessage(context.getResources().getString(R.string.LOC_MESSEGUIDE_FAIR_SERVICE_DIALOG).format(context.getResources().getString(R.string.LOC_MESSEGUIDE_FAIR_SERVICE_DIALOG), text1 , text2));
				dialog.setView(dialogLayout);
				this.alertDialog = dialog.create();
				Button button1 = (Button) dialogLayout.findViewById(
						R.id.button1);
				// In this branch the buttons keep the labels defined in the layout.
				button1.setOnClickListener(this);
				Button button2 = (Button) dialogLayout.findViewById(
						R.id.button2);
				button2.setOnClickListener(this);
				Button cancelButton = (Button) dialogLayout
						.findViewById(R.id.cancelButton);
				cancelButton.setOnClickListener(this);
				// A German language prefix selects the "de" URLs, a Chinese prefix selects by fair
				// id, and any other language selects by fair id with "en".
				final String lang = Locale.getDefault().getLanguage();
				if (lang.startsWith(Locale.GERMAN.getLanguage())) {
					visitorUrl = context.getResources().getString(R.string.visitor_url_mmi);
					// The static format fills the URL pattern's placeholder with "de".
					visitorUrl = visitorUrl.format(visitorUrl, "de");
					exhibitorUrl = context.getResources().getString(R.string.exhibitor_url_mmi);
					exhibitorUrl = exhibitorUrl.format(exhibitorUrl, "de");
				} else if (lang.startsWith(Locale.CHINESE.getLanguage())) {
					// Fair ids are compared ignoring case, so "SNIEC" also matches.
					if (this.id.equalsIgnoreCase("sniec")) {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_sniec);
						this.exhibitorUrl = context.getResources().getString(R.string.visitor_url_sniec);
					} else if (this.id.equalsIgnoreCase("cncc")) {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_cncc);
						this.exhibitorUrl = context.getResources().getString(R.string.visitor_url_cncc);
					} else {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_ciec);
						this.exhibitorUrl = context.getResources().getString(R.string.visitor_url_ciec);
					}
				} else {
					if (this.id.equalsIgnoreCase("moc")) {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_moc);
						this.visitorUrl = visitorUrl.format(visitorUrl, "en");
						this.exhibitorUrl = this.visitorUrl;
					} else if (this.id.equalsIgnoreCase("sniec")) {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_sniec);
						this.exhibitorUrl = context.getResources().getString(R.string.visitor_url_sniec);
					} else if (this.id.equalsIgnoreCase("cncc")) {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_cncc);
						this.exhibitorUrl = context.getResources().getString(R.string.visitor_url_cncc);
					} else if (this.id.equalsIgnoreCase("ciec")) {
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_ciec);
						this.exhibitorUrl = context.getResources().getString(R.string.visitor_url_ciec);
					} else {
						// Any other fair id falls through to these URLs.
						this.visitorUrl = context.getResources().getString(R.string.visitor_url_mmi);
						this.visitorUrl = visitorUrl.format(visitorUrl, "en");
						this.exhibitorUrl = context.getResources().getString(R.string.exhibitor_url_mmi);
						// Although called through visitorUrl, the static format applies
						// exhibitorUrl as the pattern.
						this.exhibitorUrl = visitorUrl.format(exhibitorUrl, "en");
					}
				}

				// The dialog is shown from the constructor, so callers need not call show.
				alertDialog.show();
			}
			
		} else if ( selection == R.string.LOC_MESSEGUIDE_FAIR_CONTACT  ) {
			String text1 = context.getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_PHONE_TITLE);
			String text2 = context.getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE);

			View dialogLayout = getLayoutInflater().inflate(
					R.layout.popup_3_buttons, null);
			if (dialogLayout != null) {
				this.dialog = new AlertDialog.Builder(context);
				dialog.setTitle(context.getResources().getString(R.string.popup_title_service));
				dialog.setMessage(context.getResources().getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_DIALOG).format(context.getResources().getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_DIALOG), text1 , text2));
				dialog.setView(dialogLayout);
				this.alertDialog = dialog.create();
				Button button1 = (Button) dialogLayout.findViewById(
						R.id.button1);
				// Unlike the service branch, this one labels the buttons with the phone and mail
				// titles.
				button1.setText(text1);
				button1.setOnClickListener(this);
				Button button2 = (Button) dialogLayout.findViewById(
						R.id.button2);
				button2.setText(text2);
				button2.setOnClickListener(this);
				Button cancelButton = (Button) dialogLayout
						.findViewById(R.id.cancelButton);
				cancelButton.setOnClickListener(this);
				
				alertDialog.show();
			}
		} else {
			this.alertDialog = dialog.create();
		}
   }
	
	/**
	 * The action depends on selection and the clicked view id; only cancel dismisses alertDialog,
	 * so the dialog stays open after a link, dial or mail action.
	 */
	public void onClick(View v) {
		if ( selection == R.string.LOC_MESSEGUIDE_FAIR_SERVICE  ) {
			switch(v.getId()) {
				case R.id.button1:
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The scheme is prepended once and stored back, so later clicks reuse the
					// completed URL.
					if (!visitorUrl.startsWith("http://") && !visitorUrl.startsWith("https://")) {
						visitorUrl = "http://" + visitorUrl;
					}
					i.setData(Uri.parse(visitorUrl));
					context.startActivity(i);
					break;
				case R.id.button2:
					Intent j = new Intent(Intent.ACTION_VIEW);
					if (!exhibitorUrl.startsWith("http://") && !exhibitorUrl.startsWith("https://")) {
						exhibitorUrl = "http://" + exhibitorUrl;
					}
					j.setData(Uri.parse(exhibitorUrl));
					context.startActivity(j);
					break;
				case R.id.cancelButton:
					alertDialog.dismiss();
					break;

			}
		} else if ( selection == R.string.LOC_MESSEGUIDE_FAIR_CONTACT  ) {
			switch(v.getId()) {
				case R.id.button1:
					Intent i = new Intent(Intent.ACTION_DIAL);
					i.setData(Uri.parse("tel:" + tel));
					context.startActivity(i);
					break;
				case R.id.button2:
					Intent mailer = new Intent(Intent.ACTION_SENDTO);
					mailer.setData(Uri.parse("mailto:" + email));
					// The chooser lets the user pick a mail app, with "email" as its title.
					context.startActivity(Intent.createChooser(mailer, "email"));
					break;
				case R.id.cancelButton:
					alertDialog.dismiss();
					break;
			}			
		}
	}
}
