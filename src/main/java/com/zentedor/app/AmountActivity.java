/*
 * Takes a cash-on-delivery payment for one manifest. It shows the amount due and lets the user
 * split the payment across cash, check and card, keeping a running total. It then posts the chosen
 * parts to the server. onCreate reads the route and manifest ids from the intent and wires the
 * views, calling allDisable before loadAmountData so the detail fields start disabled and the
 * amount due is fixed. Each checkbox listener enables its fields or disables and clears them, and
 * each amount watcher recomputes the total from the shared cash, check and card_amount fields.
 * Continue runs SendPayment, which sends, shows a message or opens showAlertDialog, whose OK sets
 * reason_required so a later send can pass once a reason is given.
 */
package com.zentedor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.SendAmountInfo;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class AmountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the intent extras and passed back unchanged whenever this screen opens
	 * RecordDeliveryActivity.
	 */
	int route_id = 0;
	/**
	 * Set only by confirming the mismatch dialog. While it is true, each watcher keeps it on a
	 * mismatch, or clears it and hides the reason input once the total matches. SendPayment then
	 * asks for a reason instead of showing the dialog.
	 */
	boolean reason_required = false;
	RelativeLayout llContinue, llCancel;
	EditText edtAmount, edtCard, edtApproval, edtCashAmmount, edtCheckNumber,
			edtTeleCheckNumber, edtCheckAmmount, edtTotalAmount, edtReason;
	CheckBox rbCash, rbCheck, rbCard;
	/**
	 * Raw texts of the payment inputs, shared by the watchers and SendPayment. invoice_amount
	 * holds the amount due as stored on the manifest and stays null when loadAmountData finds no
	 * manifest.
	 */
	String cash_amount, invoice_amount, check_number, tele_check, card,
			approval, reason, check_amount;
	/**
	 * These parts of the total are kept between edits. A field that is cleared is never re-parsed,
	 * so its last value stays in the sum shown while editing. SendPayment starts them again from 0.
	 */
	double cash, card_amount, check;
	int manifest_id;
	TextView txtMessage, txtReason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amount);
		ShowActionBar("COD AMOUNT");

		// getInt returns 0 for a missing key, so an absent extra leaves the id at 0. The manifest
		// key is spelled manifaste_id here and in every intent this class builds.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			route_id = extras.getInt("route_id");
			manifest_id = extras.getInt("manifaste_id");
		}

		// Initialize UI Elements
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		// The route name replaces the message text only for a non-zero id that resolves to a
		// route; otherwise the layout's text stays.
		if (route_id != 0) {
			RouteInfo objRouteInfo = RouteInfo
					.getRouteInfoById(route_id);
			if (objRouteInfo != null) {
				txtMessage.setText(objRouteInfo.name);
			}
		}
		llContinue = (RelativeLayout) findViewById(R.id.llContinue);
		llCancel = (RelativeLayout) findViewById(R.id.llCancel);

		edtAmount = (EditText) findViewById(R.id.edtAmount);
		rbCash = (CheckBox) findViewById(R.id.rbCash);
		rbCheck = (CheckBox) findViewById(R.id.rbCheck);
		rbCard = (CheckBox) findViewById(R.id.rbCard);
		edtTotalAmount = (EditText) findViewById(R.id.edtTotalAmount);
		// The total is only ever computed by the watchers and SendPayment, never typed.
		edtTotalAmount.setEnabled(false);
		edtCashAmmount = (EditText) findViewById(R.id.edtCashAmmount);
		edtCheckAmmount = (EditText) findViewById(R.id.edtCheckAmmount);
		edtCheckNumber = (EditText) findViewById(R.id.edtCheckNumber);
		edtReason = (EditText) findViewById(R.id.edtReason);
		txtReason = (TextView) findViewById(R.id.txtReason);
		// The reason input stays hidden until a mismatch is confirmed in showAlertDialog.
		edtReason.setVisibility(View.GONE);
		txtReason.setVisibility(View.GONE);
		edtCard = (EditText) findViewById(R.id.edtCard);
		edtApproval = (EditText) findViewById(R.id.edtApproval);
		edtTeleCheckNumber = (EditText) findViewById(R.id.edtTeleCheckNumber);

		llContinue.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		// End Initialize UI Elements

		edtAmount.setEnabled(true);
		// Runs before the checkbox listeners are set, so every detail input starts disabled until
		// its checkbox is checked.
		allDisable();
		loadAmountData();

		// Unchecking also blanks the approval input, which has no watcher, along with the card
		// input.
		rbCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					edtCard.setEnabled(true);
					edtApproval.setEnabled(true);
				} else {
					edtCard.setEnabled(false);
					edtApproval.setEnabled(false);
					edtCard.setText("");
					edtApproval.setText("");
				}
			}
		});

		rbCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					edtCashAmmount.setEnabled(true);
				} else {
					edtCashAmmount.setEnabled(false);
					edtCashAmmount.setText("");
				}
			}
		});

		rbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					edtCheckAmmount.setEnabled(true);
					edtCheckNumber.setEnabled(true);
					edtTeleCheckNumber.setEnabled(true);
				} else {
					edtCheckAmmount.setEnabled(false);
					edtCheckNumber.setEnabled(false);
					edtTeleCheckNumber.setEnabled(false);
					edtCheckAmmount.setText("");
					edtCheckNumber.setText("");
					edtTeleCheckNumber.setText("");
				}
			}
		});

		// Each keystroke re-reads the other two amount inputs, parses only those with text, and
		// takes this input's new value from s. The three watchers differ only in which part comes
		// from s.
		edtCashAmmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text means the input was cleared, by the user or by its checkbox listener,
				// so nothing is recomputed.
				if (s.length() > 0) {
					try {
						card = edtCard.getText().toString();
						check_amount = edtCheckAmmount.getText().toString();
						cash_amount = edtCashAmmount.getText().toString();

						if (card != null && card.length() > 0)
							card_amount = Double.parseDouble(card);

						if (check_amount != null && check_amount.length() > 0)
							check = Double.parseDouble(check_amount);

						// A partial entry such as "." or "-" does not parse yet, so the total stays as
						// it was until the entry is a number.
						cash = Double.parseDouble(s.toString());
						// Example: card 20, cash 15.5 and a check input never filled give 35.5,
						// shown as "35.5". A whole sum shows as e.g. "35.0" because String.valueOf
						// formats a double.
						double total = card_amount + cash + check;
						edtTotalAmount.setText(String.valueOf(total));
						// invoice_amount is null when no manifest was loaded, so parsing throws
						// here after the total has already been shown.
						double dbl_invoice_amount = Double
								.parseDouble(invoice_amount);
						// Before the dialog has been confirmed, the reason input is neither shown
						// nor hidden here, and only SendPayment catches a mismatch.
						if (reason_required == true) {
							// Amounts are compared in whole cents, so parts that add up to the amount
							// due match even when their double sum is off by a rounding error.
							if (Math.round(dbl_invoice_amount * 100) != Math.round(total * 100)) {
								edtReason.setVisibility(View.VISIBLE);
								txtReason.setVisibility(View.VISIBLE);
								reason_required = true;
							} else {
								edtReason.setVisibility(View.GONE);
								txtReason.setVisibility(View.GONE);
								reason_required = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same steps as the cash watcher, with the check part taken from s.
		edtCheckAmmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					try {
						card = edtCard.getText().toString();
						check_amount = edtCheckAmmount.getText().toString();
						cash_amount = edtCashAmmount.getText().toString();

						if (card != null && card.length() > 0)
							card_amount = Double.parseDouble(card);

						if (cash_amount != null && cash_amount.length() > 0)
							cash = Double.parseDouble(cash_amount);

						check = Double.parseDouble(s.toString());

						double total = card_amount + cash + check;
						edtTotalAmount.setText(String.valueOf(total));
						double dbl_invoice_amount = Double
								.parseDouble(invoice_amount);
						if (reason_required == true) {
							if (Math.round(dbl_invoice_amount * 100) != Math.round(total * 100)) {
								edtReason.setVisibility(View.VISIBLE);
								txtReason.setVisibility(View.VISIBLE);
								reason_required = true;
							} else {
								edtReason.setVisibility(View.GONE);
								txtReason.setVisibility(View.GONE);
								reason_required = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same steps again, with the text of edtCard taken as the card part of the total.
		edtCard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {

					try {
						card = edtCard.getText().toString();
						check_amount = edtCheckAmmount.getText().toString();
						cash_amount = edtCashAmmount.getText().toString();

						if (cash_amount != null && cash_amount.length() > 0)
							cash = Double.parseDouble(cash_amount);

						if (check_amount != null && check_amount.length() > 0)
							check = Double.parseDouble(check_amount);

						card_amount = Double.parseDouble(s.toString());
						double total = card_amount + cash + check;
						edtTotalAmount.setText(String.valueOf(total));
						double dbl_invoice_amount = Double
								.parseDouble(invoice_amount);
						if (reason_required == true) {
							if (Math.round(dbl_invoice_amount * 100) != Math.round(total * 100)) {
								edtReason.setVisibility(View.VISIBLE);
								txtReason.setVisibility(View.VISIBLE);
								reason_required = true;
							} else {
								edtReason.setVisibility(View.GONE);
								txtReason.setVisibility(View.GONE);
								reason_required = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Disables the detail inputs but not the checkboxes. Each checkbox listener re-enables only
	 * its own group.
	 */
	public void allDisable() {

		edtCard.setEnabled(false);
		edtApproval.setEnabled(false);
		edtCashAmmount.setEnabled(false);
		edtCheckAmmount.setEnabled(false);
		edtCheckNumber.setEnabled(false);
		edtTeleCheckNumber.setEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.amount, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Leaves without sending anything; the same ids go to the next screen.
		if (v == llCancel) {
			Intent intent = new Intent(getApplicationContext(),
					RecordDeliveryActivity.class);
			intent.putExtra("route_id", route_id);
			intent.putExtra("manifaste_id", manifest_id);
			startActivity(intent);
			finish();

		} else if (v == llContinue) {
			SendPayment();
		}
	}

	/**
	 * Copies the amount due for manifest_id into invoice_amount and shows it read-only with a
	 * dollar prefix, e.g. a stored "125.50" shows as "$ 125.50".
	 */
	public void loadAmountData() {

		DailyManifasteInfo objDailyManifasteInfo = DailyManifasteInfo
				.getDailyManifestInfoById(manifest_id);
		// Without a stored manifest there is no amount due, and Continue sends nothing.
		if (objDailyManifasteInfo == null) {
			Toast.makeText(getApplicationContext(), "No manifests found.",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Throws if the amount is not a number.
		double amount = Double.parseDouble(objDailyManifasteInfo.manifest_amount);
		// A zero amount skips this, leaving the checkboxes as the layout sets them.
		if (amount != 0) {
			rbCard.setEnabled(true);
			rbCash.setEnabled(true);
			rbCheck.setEnabled(true);
		}

		// The stored text is kept rather than the parsed double, so each later comparison parses
		// it again.
		invoice_amount = objDailyManifasteInfo.manifest_amount;

		edtAmount.setText("$ " + invoice_amount);

		edtAmount.setEnabled(false);

	}

	/**
	 * Validates the checked methods, rebuilds the total from scratch, and then either posts the
	 * payment or tells the user what is missing.
	 */
	public void SendPayment() {
		reason = edtReason.getText().toString();

		// msg keeps only the last failing check, so the order below decides what is shown. A check
		// error overrides a cash or card error, and the mismatch alert or the missing-reason
		// message, whichever applies, overrides those.
		String msg = "";
		boolean isAllRight = true;
		String payment_type = "";
		try {
			// Fails early when the invoice amount is not a number
			Double.parseDouble(invoice_amount);

			// Only the checked methods are read below, so parts from earlier edits or calls are
			// neither counted nor sent.
			card = approval = cash_amount = check_amount = check_number = tele_check = null;
			card_amount = cash = check = 0;

			if (rbCard.isChecked()) {
				card = edtCard.getText().toString();
				approval = edtApproval.getText().toString();
				// Only one card error is reported; the approval code is checked only when a card
				// number is present.
				if (card != null && card.length() == 0) {
					msg = "Please add card number";
					isAllRight = false;
				} else if (approval != null && approval.length() == 0) {
					msg = "Please add approval code";
					isAllRight = false;
				}

			}

			if (rbCash.isChecked()) {
				cash_amount = edtCashAmmount.getText().toString();

				if (cash_amount != null && cash_amount.length() == 0) {
					msg = "Please add cash amount";
					isAllRight = false;
				}
			}

			// Likewise, the check number is checked only when an amount is present, and the
			// telecheck number only when both are.
			if (rbCheck.isChecked()) {

				check_amount = edtCheckAmmount.getText().toString();
				check_number = edtCheckNumber.getText().toString();
				tele_check = edtTeleCheckNumber.getText().toString();

				if (check_amount != null && check_amount.length() == 0) {
					msg = "Please add check amount";
					isAllRight = false;
				} else if (check_number != null && check_number.length() == 0) {
					msg = "Please add check number";
					isAllRight = false;
				} else if (tele_check != null && tele_check.length() == 0) {
					msg = "Please add tele check number";
					isAllRight = false;
				}
			}
			// The fields of unchecked methods are still null here, so their parts stay 0.
			if (card != null && card.length() > 0)
				card_amount = Double.parseDouble(card);

			if (cash_amount != null && cash_amount.length() > 0)
				cash = Double.parseDouble(cash_amount);

			if (check_amount != null && check_amount.length() > 0)
				check = Double.parseDouble(check_amount);

			// Example: cash "40" and check "10.25" checked, card unchecked: 40 + 10.25 + 0 =
			// 50.25, which matches an amount due of 50.25 as 5025 cents on both sides.
			double total = card_amount + cash + check;
			edtTotalAmount.setText(String.valueOf(total));

			// A mismatch, in whole cents, blocks sending until the dialog is confirmed. After that,
			// only a reason is required.
			if (Math.round(Double.parseDouble(invoice_amount) * 100) != Math.round(total * 100)) {
				if (reason_required == false) {
					msg = "alert";
					isAllRight = false;
				}
			}

			// Once set by the dialog, the flag asks for a reason even if the total now matches,
			// unless a watcher saw the match and reset it.
			if (reason_required) {
				if (reason != null && reason.length() == 0) {
					msg = "Please enter reason.";
					isAllRight = false;
				}
			}

			if (isAllRight) {
				showProgress();
				// Methods are joined in a fixed order, cash then check then card, whatever order
				// they were checked in. For example, cash and card give "cash,card", and none
				// checked with an amount due of 0 gives an empty type.
				ArrayList<String> listReason = new ArrayList<String>();
				if (rbCash.isChecked()) {
					listReason.add("cash");
				}
				if (rbCheck.isChecked()) {
					listReason.add("check");
				}
				if (rbCard.isChecked()) {
					listReason.add("card");
				}
				payment_type = TextUtils.join(",", listReason);

				// Here is your payment information that you will send
				DailyManifasteInfo objDailyManifest = DailyManifasteInfo
						.getDailyManifestInfoById(manifest_id);
				// Typed values are quoted as JSON strings, so a quote or backslash stays inside its
				// value. Strings not read, for example check_number when check is not checked, are
				// sent as "null".
				String format = "[{\"manifest_id\":\"%s\",\"payment_type\":\"%s\",\"cash_amount\":%s,\"check_amount\":%s,\"check_number\":%s,\"telecheck_number\":%s,\"card_amount\":%s,\"approval_code\":%s,\"reason\":%s}]";
				// The payload is a one-element JSON array. Its manifest_id key takes
				// manifest_day_id from the manifest looked up again here, and the amounts go as
				// strings, e.g. "cash_amount":"40". The reason comes from its input whether or not
				// that input is visible.
				String payment_data = String.format(format,
						objDailyManifest.manifest_day_id, payment_type,
						JSONObject.quote(String.valueOf(cash_amount)), JSONObject.quote(String.valueOf(check_amount)),
						JSONObject.quote(String.valueOf(check_number)), JSONObject.quote(String.valueOf(tele_check)),
						JSONObject.quote(String.valueOf(card)), JSONObject.quote(String.valueOf(approval)),
						JSONObject.quote(reason));
				// The manifest id travels beside the payload text as its own field.
				SendAmountInfo objSendPayment = new SendAmountInfo();
				objSendPayment.manifest_id = manifest_id;
				objSendPayment.amount_temp_data = payment_data;
				// The result returns through the delegate, and both outcomes hide the progress
				// shown above.
				SendAmountInfo.SendAmountToServer(
						new ModelDelegates.UniversalDelegate() {

							@Override
							public void CallFailedWithError(String errorString) {
								hideProgress();
								Toast.makeText(getApplicationContext(),
										"Please try again", Toast.LENGTH_LONG)
										.show();

							}

							@Override
							public void CallDidSuccess(ServiceResponse response) {
								hideProgress();
								Toast.makeText(getApplicationContext(),
										"Your payment send successfully",
										Toast.LENGTH_LONG).show();

								Intent intent = new Intent(
										getApplicationContext(),
										RecordDeliveryActivity.class);
								intent.putExtra("route_id", route_id);
								intent.putExtra("manifaste_id", manifest_id);
								startActivity(intent);
								finish();
							}
						}, objSendPayment);

			} else {
				// "alert" is a marker set by the mismatch check, not text for the user.
				if (msg.equalsIgnoreCase("alert")) {
					showAlertDialog();
				} else {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the user to accept a total that differs from the amount due. The dialog can't be
	 * cancelled by the back key or an outside touch, so one of its buttons must be chosen.
	 */
	private void showAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ADL");
		builder.setMessage(
				"Amount Due and Total Amount do not match. Do you still want to Continue?")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Toast.makeText(
								getApplicationContext(),
								"Please state the reason why Amount Due and Total Amount do not match",
								Toast.LENGTH_LONG).show();
						edtReason.setVisibility(View.VISIBLE);
						txtReason.setVisibility(View.VISIBLE);
						// This lets the next Continue pass the mismatch check once a reason is
						// entered. Nothing is sent until Continue is pressed again.
						reason_required = true;
					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// reason_required stays false, so the next Continue with a mismatch shows this
						// dialog again.
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}
}
