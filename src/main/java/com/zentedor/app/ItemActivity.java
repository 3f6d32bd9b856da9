/*
 * Lets the user build a list of item names with quantities by typing rows, scanning barcodes or
 * reopening a list passed in as Base64 JSON, then hands that list back to the caller as an
 * activity result. onCreate binds a RecyclerView of AddItemModel rows through CustomAdapter, and
 * also wires five quantity fields and five spinners that each recompute txtTotal. The scan area
 * starts ScanActivity with request 1001, and onActivityResult raises the quantity of the rows
 * named like the returned barcode or appends a new row. Accept reads the rows from CustomAdapter's
 * static list, checks them, and returns them as JSON, as Base64 and as a summed total. When an
 * "edit_base" extra is present, loadData first turns it back into rows.
 */
package com.zentedor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentedor.common.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener only for Accept and Reject; the add button, scan area, fields and
 * spinners get anonymous listeners in onCreate.
 */
public class ItemActivity extends Activity implements View.OnClickListener {
	
	Spinner spnHoods,spnMixed,spnBumper,spnLoose,spnOther;
	EditText edtHoods,edtMixed,edtBumper,edtLoose,edtOther;
	TextView txtTotal;
	Button btnAccept,btnReject;
	private Button btnAdd;
	RelativeLayout rlScan;
	private RecyclerView recyclerView;
	private CustomAdapter customAdapter;
	/**
	 * Rows of the list. populateList puts the first empty row here and passes this same list to
	 * the first adapter; loadData, the add button in edit mode and a scan result each replace it
	 * with another list.
	 */
	public ArrayList<AddItemModel> editModelArrayList=new ArrayList<AddItemModel>();
	/**
	 * Raw text of the five quantity fields, reread on each recount, plus edit_base, the Base64
	 * JSON array from the "edit_base" extra; edit_base stays null when no extras arrive, which
	 * keeps onCreate out of edit mode.
	 */
	String hods,mixes,loose,other,bumper,edit_base;
	/**
	 * Parsed field values, zeroed at the start of each recount so an empty field adds 0;
	 * edited_qty is the quantity sum rebuilt by loadData.
	 */
	int qty_hods,qty_mixes,qty_loose,qty_other,qty_bumper,edited_qty;
	/**
	 * Last computed total: the field watchers set it to their sum, and Accept overwrites it with
	 * the sum of the returned rows.
	 */
	int final_total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_stop);
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			edit_base=bundle.getString("edit_base");
		}
		
		recyclerView= (RecyclerView) findViewById(R.id.recycler);
		btnAdd=(Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// In edit mode the new row goes onto CustomAdapter's static list, the list that
				// Accept and the scan result also read; otherwise it goes onto this activity's own
				// list.
				if (edit_base!=null && edit_base.length()>0) {
					editModelArrayList=CustomAdapter.editModelArrayList;
				}
				AddItemModel addItemModel=new AddItemModel();
				addItemModel.setItemNameValue("");
				editModelArrayList.add(addItemModel);
				// A fresh adapter and layout manager are set on each click instead of notifying
				// the old adapter, so the whole list is rebound with the new row last.
				CustomAdapter adapter=new CustomAdapter(ItemActivity.this, editModelArrayList);
				recyclerView.setAdapter(adapter);
				recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
				
			}
		});
		// Starts with a single empty row; in edit mode, loadData at the end of onCreate replaces
		// this adapter with one built from the decoded rows.
		ArrayList<AddItemModel> arrayList = populateList();
		customAdapter = new CustomAdapter(this, arrayList);
		recyclerView.setAdapter(customAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

		btnAccept=(Button)findViewById(R.id.btnAccept);
		btnReject=(Button)findViewById(R.id.btnReject);
		btnAccept.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		spnHoods=(Spinner)findViewById(R.id.spnHoods);
		spnMixed=(Spinner)findViewById(R.id.spnMixed);
		spnBumper=(Spinner)findViewById(R.id.spnBumper);
		spnLoose=(Spinner)findViewById(R.id.spnLoose);
		spnOther=(Spinner)findViewById(R.id.spnOther);
		edtHoods=(EditText)findViewById(R.id.edtHoods);
		edtMixed=(EditText)findViewById(R.id.edtMixed);
		edtBumper=(EditText)findViewById(R.id.edtBumper);
		edtLoose=(EditText)findViewById(R.id.edtLoose);
		edtOther=(EditText)findViewById(R.id.edtOther);
		txtTotal=(TextView)findViewById(R.id.txtTotal);
		rlScan=(RelativeLayout) findViewById(R.id.rlScan);
		rlScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ItemActivity.this,ScanActivity.class);
				// Request code 1001 is the one onActivityResult checks before treating the
				// returned "barcode" extra as a scanned item.
				startActivityForResult(intent, 1001);
			}
		});


		ArrayList<String> spinnerList=new ArrayList<String>();
		spinnerList.add("1");
		spinnerList.add("2");
		spinnerList.add("3");
		spinnerList.add("4");
		spinnerList.add("5");

		ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerList);

		// Each of the five field watchers runs the same recount: it rereads every field, not only
		// the one that changed, so the total covers all five. Example: Hoods "3", Mixed "2" and
		// the rest empty give 3+2+0+0+0 = 5.
		edtHoods.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {

				// Only text that is not empty triggers a recount. A cleared field is skipped, and
				// counts 0 from the next recount on.
				if(charSequence.length()>0){
					// Zeroing every counter first means that a field found empty below adds 0
					// instead of its previous value.
					qty_hods=qty_mixes=qty_loose=qty_other=qty_bumper=0;
					hods=edtHoods.getText().toString();
					if (hods!=null && hods.length()>0) {
						qty_hods=Integer.parseInt(hods);;
					}
					mixes=edtMixed.getText().toString();
					if (mixes!=null && mixes.length()>0) {
						qty_mixes=Integer.parseInt(mixes);
					}
					loose=edtLoose.getText().toString();
					if (loose!=null && loose.length()>0) {
						qty_loose=Integer.parseInt(loose);
					}
					other=edtOther.getText().toString();
					if (other!=null && other.length()>0) {
						qty_other=Integer.parseInt(other);
					}

					bumper=edtBumper.getText().toString();
					if (bumper!=null && bumper.length()>0) {
						qty_bumper=Integer.parseInt(bumper);
					}

					// This writes the same txtTotal that the spinner listeners and loadData write,
					// so whichever ran last is the one shown.
					final_total=qty_bumper+qty_hods+qty_loose+qty_mixes+qty_other;
					txtTotal.setText(String.valueOf(final_total));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Same recount as the Hoods watcher, fired by edits to the Mixed field.
		edtMixed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {

				if(charSequence.length()>0){
					qty_hods=qty_mixes=qty_loose=qty_other=qty_bumper=0;
					hods=edtHoods.getText().toString();
					if (hods!=null && hods.length()>0) {
						qty_hods=Integer.parseInt(hods);;
					}
					mixes=edtMixed.getText().toString();
					if (mixes!=null && mixes.length()>0) {
						qty_mixes=Integer.parseInt(mixes);
					}
					loose=edtLoose.getText().toString();
					if (loose!=null && loose.length()>0) {
						qty_loose=Integer.parseInt(loose);
					}
					other=edtOther.getText().toString();
					if (other!=null && other.length()>0) {
						qty_other=Integer.parseInt(other);
					}

					bumper=edtBumper.getText().toString();
					if (bumper!=null && bumper.length()>0) {
						qty_bumper=Integer.parseInt(bumper);
					}

					final_total=qty_bumper+qty_hods+qty_loose+qty_mixes+qty_other;
					txtTotal.setText(String.valueOf(final_total));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});


		// Same recount, fired by edits to the Loose field.
		edtLoose.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {

				if(charSequence.length()>0){
					qty_hods=qty_mixes=qty_loose=qty_other=qty_bumper=0;
					hods=edtHoods.getText().toString();
					if (hods!=null && hods.length()>0) {
						qty_hods=Integer.parseInt(hods);;
					}
					mixes=edtMixed.getText().toString();
					if (mixes!=null && mixes.length()>0) {
						qty_mixes=Integer.parseInt(mixes);
					}
					loose=edtLoose.getText().toString();
					if (loose!=null && loose.length()>0) {
						qty_loose=Integer.parseInt(loose);
					}
					other=edtOther.getText().toString();
					if (other!=null && other.length()>0) {
						qty_other=Integer.parseInt(other);
					}

					bumper=edtBumper.getText().toString();
					if (bumper!=null && bumper.length()>0) {
						qty_bumper=Integer.parseInt(bumper);
					}

					final_total=qty_bumper+qty_hods+qty_loose+qty_mixes+qty_other;
					txtTotal.setText(String.valueOf(final_total));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Same recount, fired by edits to the Bumper field.
		edtBumper.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {

				if(charSequence.length()>0){
					qty_hods=qty_mixes=qty_loose=qty_other=qty_bumper=0;
					hods=edtHoods.getText().toString();
					if (hods!=null && hods.length()>0) {
						qty_hods=Integer.parseInt(hods);;
					}
					mixes=edtMixed.getText().toString();
					if (mixes!=null && mixes.length()>0) {
						qty_mixes=Integer.parseInt(mixes);
					}
					loose=edtLoose.getText().toString();
					if (loose!=null && loose.length()>0) {
						qty_loose=Integer.parseInt(loose);
					}
					other=edtOther.getText().toString();
					if (other!=null && other.length()>0) {
						qty_other=Integer.parseInt(other);
					}

					bumper=edtBumper.getText().toString();
					if (bumper!=null && bumper.length()>0) {
						qty_bumper=Integer.parseInt(bumper);
					}

					final_total=qty_bumper+qty_hods+qty_loose+qty_mixes+qty_other;
					txtTotal.setText(String.valueOf(final_total));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Same recount, fired by edits to the Other field.
		edtOther.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {

				if(charSequence.length()>0){
					qty_hods=qty_mixes=qty_loose=qty_other=qty_bumper=0;
					hods=edtHoods.getText().toString();
					if (hods!=null && hods.length()>0) {
						qty_hods=Integer.parseInt(hods);;
					}
					mixes=edtMixed.getText().toString();
					if (mixes!=null && mixes.length()>0) {
						qty_mixes=Integer.parseInt(mixes);
					}
					loose=edtLoose.getText().toString();
					if (loose!=null && loose.length()>0) {
						qty_loose=Integer.parseInt(loose);
					}
					other=edtOther.getText().toString();
					if (other!=null && other.length()>0) {
						qty_other=Integer.parseInt(other);
					}

					bumper=edtBumper.getText().toString();
					if (bumper!=null && bumper.length()>0) {
						qty_bumper=Integer.parseInt(bumper);
					}

					final_total=qty_bumper+qty_hods+qty_loose+qty_mixes+qty_other;
					txtTotal.setText(String.valueOf(final_total));
				}


			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Each of the five spinner listeners adds the selected values of all five spinners, so
		// changing any one recomputes the full total. Example: selections 1, 2, 1, 3 and 1 give 8.
		spnHoods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int arg2,
					long arg3) {

				String strHoods=spnHoods.getSelectedItem().toString();
				String strMixed=spnMixed.getSelectedItem().toString();
				String strLoose=spnLoose.getSelectedItem().toString();
				String strBumper=spnBumper.getSelectedItem().toString();
				String strOther=spnOther.getSelectedItem().toString();
				try {
					// A selection that parseInt cannot read is caught below; the stack trace is
					// printed and txtTotal keeps its previous text.
					int total=Integer.parseInt(strHoods)+Integer.parseInt(strMixed)+Integer.parseInt(strLoose)+Integer.parseInt(strBumper)+Integer.parseInt(strOther);
					txtTotal.setText(String.valueOf(total));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Same five-spinner sum, fired when the Bumper spinner changes.
		spnBumper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int arg2,
					long arg3) {

				String strHoods=spnHoods.getSelectedItem().toString();
				String strMixed=spnMixed.getSelectedItem().toString();
				String strLoose=spnLoose.getSelectedItem().toString();
				String strBumper=spnBumper.getSelectedItem().toString();
				String strOther=spnOther.getSelectedItem().toString();
				try {
					int total=Integer.parseInt(strHoods)+Integer.parseInt(strMixed)+Integer.parseInt(strLoose)+Integer.parseInt(strBumper)+Integer.parseInt(strOther);
					txtTotal.setText(String.valueOf(total));

				} catch (Exception e) {
					e.printStackTrace();
				}



			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		// Same five-spinner sum, fired when the Mixed spinner changes.
		spnMixed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int arg2,
					long arg3) {
				String strHoods=spnHoods.getSelectedItem().toString();
				String strMixed=spnMixed.getSelectedItem().toString();
				String strLoose=spnLoose.getSelectedItem().toString();
				String strBumper=spnBumper.getSelectedItem().toString();
				String strOther=spnOther.getSelectedItem().toString();
				try {
					int total=Integer.parseInt(strHoods)+Integer.parseInt(strMixed)+Integer.parseInt(strLoose)+Integer.parseInt(strBumper)+Integer.parseInt(strOther);
					txtTotal.setText(String.valueOf(total));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Same five-spinner sum, fired when the Loose spinner changes.
		spnLoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int arg2,
					long arg3) {
				String strHoods=spnHoods.getSelectedItem().toString();
				String strMixed=spnMixed.getSelectedItem().toString();
				String strLoose=spnLoose.getSelectedItem().toString();
				String strBumper=spnBumper.getSelectedItem().toString();
				String strOther=spnOther.getSelectedItem().toString();
				try {
					int total=Integer.parseInt(strHoods)+Integer.parseInt(strMixed)+Integer.parseInt(strLoose)+Integer.parseInt(strBumper)+Integer.parseInt(strOther);
					txtTotal.setText(String.valueOf(total));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Same five-spinner sum, fired when the Other spinner changes.
		spnOther.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int arg2,
					long arg3) {
				String strHoods=spnHoods.getSelectedItem().toString();
				String strMixed=spnMixed.getSelectedItem().toString();
				String strLoose=spnLoose.getSelectedItem().toString();
				String strBumper=spnBumper.getSelectedItem().toString();
				String strOther=spnOther.getSelectedItem().toString();
				try {

					int total=Integer.parseInt(strHoods)+Integer.parseInt(strMixed)+Integer.parseInt(strLoose)+Integer.parseInt(strBumper)+Integer.parseInt(strOther);
					txtTotal.setText(String.valueOf(total));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Edit mode runs last because loadData needs recyclerView and txtTotal to be found
		// already; it replaces the single empty row set up above.
		if (edit_base!=null && edit_base.length()>0) {
			loadData();
		}

	}

	/**
	 * Adds one empty row to the activity's list and returns that same list object, so
	 * editModelArrayList itself is what the first adapter receives.
	 */
	private ArrayList<AddItemModel> populateList(){

		AddItemModel addItemModel=new AddItemModel();
		addItemModel.setItemNameValue("");
		editModelArrayList.add(addItemModel);
		return editModelArrayList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.item, menu);
		return true;
	}

	@Override
	public void onClick(View view) {

		// Accept returns a result only after every row passes the checks; Reject closes without
		// one.
		if (view==btnAccept) {
			try {
				JSONArray arrBase_item=new JSONArray();
				boolean isValid;

				// Accept reads CustomAdapter's static list, not this activity's field; if that
				// list is null, nothing happens and the screen stays open.
				if (CustomAdapter.editModelArrayList!=null) {
					int sum=0;
					isValid=true;
					// Example: rows ("A", 2) and ("C", 3) give the objects {"item":"A","qty":2}
					// and {"item":"C","qty":3} and a sum of 5.
					for (int i = 0; i < CustomAdapter.editModelArrayList.size(); i++) {
						JSONObject jsonObject = new JSONObject();
						String itemNameValue = CustomAdapter.editModelArrayList.get(i).getItemNameValue();
						int qty  = CustomAdapter.editModelArrayList.get(i).getQty();

						if (itemNameValue!=null && itemNameValue.length()>0) {
							jsonObject.put("item", itemNameValue);

						}else {
							// An empty name stops the loop at once, so only the first unnamed row
							// is reported.
							isValid=false;
							Toast.makeText(getApplicationContext(), "Please add item name", Toast.LENGTH_SHORT).show();
							break;
						}

						if (qty>0) {
							jsonObject.put("qty", qty);
							sum+=qty;
						}else {
							// A quantity of zero or less marks the list invalid, but the loop goes
							// on, so each such row shows its own toast; for example, rows ("A", 2)
							// and ("B", 0) toast for B and return nothing.
							isValid=false;
							Toast.makeText(getApplicationContext(), "Please Add Qty For "+itemNameValue, Toast.LENGTH_SHORT).show();
						}


						// A row that fails the quantity check is still put here with only its
						// "item" key, but the array is not sent because isValid is false.
						arrBase_item.put(jsonObject);
					}


					if (isValid) {

						final_total=sum;
						// The JSON text is turned into UTF-8 bytes before Base64 encoding, the
						// pairing that loadData reverses with Base64.decode and a UTF-8 String.
						String item_base=new String(Utils.toBase64(arrBase_item.toString().getBytes("UTF-8")));
						item_base=item_base.trim();
						// trim drops whitespace at both ends and replace removes every space
						// character; other characters, such as line breaks inside the text, are
						// kept.
						item_base=item_base.replace(" ", "");

						Intent intent = new Intent();
						intent.putExtra("base_str", item_base);
						intent.putExtra("base_json", arrBase_item.toString());
						// The caller receives the same rows in three forms: Base64 in "base_str",
						// plain JSON in "base_json", and the quantity sum as a String in "total".
						intent.putExtra("total", String.valueOf(sum));

						// setResult has to come before finish so that the caller gets RESULT_OK
						// together with these extras.
						setResult(RESULT_OK,intent);
						ItemActivity.this.finish();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if (view==btnReject) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			ItemActivity.this.finish();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode==RESULT_OK) {

			// Only the scan launched from rlScan is handled; any other request code, or a result
			// that is not RESULT_OK, leaves the list unchanged.
			if (requestCode==1001) {

				String barCode=data.getStringExtra("barcode");
				// The scan works on CustomAdapter's static list, which from here on is also this
				// activity's list.
				this.editModelArrayList=CustomAdapter.editModelArrayList;
				boolean isAdded=false;
				if (this.editModelArrayList!=null && editModelArrayList.size()>0) {
					
					for (int i = 0; i < this.editModelArrayList.size(); i++) {
						AddItemModel addItemModel=editModelArrayList.get(i);
						String str_itemName=addItemModel.getItemNameValue();
						// The loop does not break, so every row whose name equals the barcode
						// gains one; for example, a row ("A", 2) becomes ("A", 3) when "A" is
						// scanned.
						if (barCode!=null && str_itemName.equals(barCode)) {
							int qty=addItemModel.getQty();
							qty=qty+1;
							addItemModel.setQty(qty);
							isAdded=true;
						}
					}
				}
				
				
					// A barcode that matches no row, or a scan into an empty list, adds a new row
					// named after that barcode with quantity 1.
					if (!isAdded) {
						AddItemModel addItemModel=new AddItemModel();
						addItemModel.setQty(1);
						addItemModel.setItemNameValue(barCode);
						this.editModelArrayList.add(addItemModel);
					}
					// Rebuilding the adapter makes the list show the changed quantity or the new
					// row.
					CustomAdapter adapter=new CustomAdapter(ItemActivity.this, this.editModelArrayList);
					recyclerView.setAdapter(adapter);
					recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
				

			}
		}
	}

	/**
	 * Turns edit_base back into rows: Base64 to bytes, bytes to UTF-8 text, then text to a JSON
	 * array of "item"/"qty" objects, the reverse of what Accept builds.
	 */
	public void loadData(){
		// A new list replaces the one holding the empty starting row, so edit mode shows only the
		// decoded rows.
		editModelArrayList=new ArrayList<>();
		// Base64.decode sits outside both try blocks, so text it rejects with
		// IllegalArgumentException propagates out of loadData into onCreate.
		byte[] base_decode=Base64.decode(edit_base, Base64.NO_WRAP);
		String str_base=null;
		try {
			str_base=new String(base_decode,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			edited_qty=0;
			// A JSON error jumps to the catch below, which prints a trace; rows added before the
			// error stay in editModelArrayList, but the adapter and total are not updated.
			JSONArray arr=new JSONArray(str_base.toString());
			for(int j=0;j<arr.length();j++){
				// Entries that are not JSON objects are skipped. Through the opt getters, a
				// missing "item" becomes an empty string and a missing or unreadable "qty" becomes
				// 0.
				JSONObject obj_json=arr.optJSONObject(j);
				if (obj_json!=null) {
					String str_item=obj_json.optString("item");
					int qty=obj_json.optInt("qty");
					edited_qty+=qty;
					AddItemModel addItemModel=new AddItemModel();
					addItemModel.setQty(qty);
					addItemModel.setItemNameValue(str_item);
					editModelArrayList.add(addItemModel);

				}
			}

			CustomAdapter adapter=new CustomAdapter(ItemActivity.this, editModelArrayList);
			recyclerView.setAdapter(adapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
			// Example: [{"item":"A","qty":2},{"item":"B","qty":3}] yields two rows and shows 5.
			txtTotal.setText(String.valueOf(edited_qty));
		}
		catch (Exception e) {
			e.printStackTrace();
		}



	}
}
