/*
 * Third registration step, with a country spinner, city, email and password fields, and a finish
 * button that calls onRegFinish on the activity. The country list is built from two parallel
 * string arrays and sorted, with the first entry kept at position 0 as a no-choice entry. The
 * country is preselected from the app's country code. check needs a real country and three
 * non-empty fields before the activity reads the getters.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class CFrgReg3 extends CFrg implements View.OnClickListener {

	public static CFrgReg3 instance() {
		return new CFrgReg3();
	}

	private Spinner cboCountry;
	private TextView txtCity;
	private TextView txtEmail;
	private TextView txtPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.frg_reg3, null);

		cboCountry = (Spinner) root.findViewById(R.id.cbo_country);
		txtCity = (TextView) root.findViewById(R.id.txt_reg_city);
		txtEmail = (TextView) root.findViewById(R.id.txt_reg_email);
		txtPwd = (TextView) root.findViewById(R.id.txt_reg_pwd);
		root.findViewById(R.id.btn_reg_finish).setOnClickListener(this);
		// initCountries runs before restoreState, so a saved selection replaces the default
		// country.
		initCountries(state);
        restoreState(root, state);
        return root;
    }

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString(CPrefReg.CITY, txtCity.getText().toString());
		state.putString(CPrefReg.EMAIL, txtEmail.getText().toString());
		state.putString(CPrefReg.PWD, txtPwd.getText().toString());
		// The spinner position is saved, not the ID. This works because the list is rebuilt in the
		// same order each time.
		state.putInt(CPrefReg.COUNTRY, cboCountry.getSelectedItemPosition());
	}

	private void restoreState(View root, Bundle state) {
		if( state != null ) {
			try {
				txtCity.setText(state.getString(CPrefReg.CITY));
				txtEmail.setText(state.getString(CPrefReg.EMAIL));
				txtPwd.setText(state.getString(CPrefReg.PWD));
				cboCountry.setSelection(state.getInt(CPrefReg.COUNTRY));
			} catch( Exception ex ) {
				T.err(ex);
			}
		}
	}

	/**
	 * Entries 1 onward get their array index as ID and are sorted by CCountry's ordering. Entry 0
	 * is then put at the head, so position 0 is always the no-choice entry. For example, names
	 * {none, C, B} become [none(0), B(2), C(1)]. The codes array must be as long as the names
	 * array; otherwise the index error is caught and the spinner gets no adapter.
	 */
	private void initCountries( Bundle savedInstanceState ) {
		try {

			String[] arr_names = getResources().getStringArray(R.array.countries);
			String[] arr_codes = getResources().getStringArray(R.array.countries_codes);

			ArrayList<CCountry> countries = new ArrayList<CCountry>();

			for( int i = 1; i < arr_names.length; i++ ) {
				countries.add( CCountry.create(i, arr_names[i], arr_codes[i]) );
			}

			Collections.sort(countries);

			countries.add(0, CCountry.create(0, arr_names[0], arr_codes[0]) );

			ArrayAdapter<CCountry> adapter = new ArrayAdapter<CCountry>(getActivity(), android.R.layout.simple_spinner_item, countries);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cboCountry.setAdapter(adapter);

			initCountryDef();

		} catch( Exception ex ) {
			T.err(ex);
		}
	}

	private void initCountryDef() {
		try {
			String code = App().getCountryCode();
			// The loop starts at 1, so the no-choice entry never matches. The first
			// case-insensitive code match is selected, and no match leaves position 0.
			for( int i = 1; i < cboCountry.getCount(); i++ ) {
				CCountry country = (CCountry) cboCountry.getItemAtPosition(i);
				if( country.getCode().equalsIgnoreCase(code) ) {
					cboCountry.setSelection(i);
					return;
				}
			}
		} catch( Exception ex ) {
			T.err(ex);
		}
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reg_finish:
				((IRegFinishListener) getActivity()).onRegFinish();
				break;
		}
	}

	private boolean checkText(TextView txt, int msgId) {
		boolean result;
		if (T.getText(txt).length() == 0) {
			App().showMsg(msgId);
			txt.requestFocus();
			result = false;
		} else
			result = true;
		return result;
	}


	/**
	 * The country is checked first, with a long message. Then city, email and password are checked
	 * in that order, and && stops at the first empty field, so only that field gets the message
	 * and focus.
	 */
	public boolean check() {
		boolean result = false;
		try {
			if( cboCountry.getSelectedItemPosition() == 0 ) {
				App().showMsgLong(R.string.msg_select_country);
				cboCountry.requestFocus();
			} else
				if (checkText(txtCity, R.string.msg_enter_city) &&
					checkText(txtEmail, R.string.msg_enter_email) &&
					checkText(txtPwd, R.string.msg_enter_pwd))
				result = true;
		} catch (Exception ex) {
			T.err(ex);
		}
		return result;
	}

	public int getCountry() {
		// Returns the country's array index, not the spinner position. In the example above,
		// position 1 gives ID 2, and the no-choice entry gives 0.
		return ((CCountry)cboCountry.getSelectedItem()).getID();
	}

	public String getCity() {
		return T.getText(txtCity);
	}

	public String getEmail() {
		return T.getText(txtEmail);
	}

	public String getPwd() {
		return T.getText(txtPwd);
	}
}
