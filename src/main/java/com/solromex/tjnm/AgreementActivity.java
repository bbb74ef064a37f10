/*
 * Shows the agreement text. It reads the agreement.txt asset line by line and turns it into simple
 * HTML for a TextView. A line starting with "T" loses that letter and is wrapped in bold, and
 * every line ends with a line break. If reading fails, the agreement string resource is shown
 * instead.
 */
package com.solromex.tjnm;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agreement);

		initActionBar();
		findView();
	}

	private void initActionBar() {
		hideView(R.id.actionbar_right);
		setTitleById(R.string.agreement_tip);
	}

	private void findView() {
		TextView description = (TextView) findViewById(R.id.content);

		String agreementStr = getString(R.string.agreement);

		AssetManager asset = getAssets();
		try {
			InputStream is = asset.open("agreement.txt");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader bReader = new BufferedReader(ir);

			String tempStr;
			StringBuilder resultStr = new StringBuilder("");

			while ((tempStr = bReader.readLine()) != null) {

				// For example, "TTerms" becomes "<b>Terms</b><br>", while "Terms" becomes
				// "Terms<br>".
				if (tempStr.startsWith("T")) {
					tempStr = tempStr.substring(1);
					resultStr.append("<b>");
					resultStr.append(tempStr);
					resultStr.append("</b>");
				} else {
					resultStr.append(tempStr);
				}
				resultStr.append("<br>");
			}

			// Only reached after the whole file is read, so an IOException part-way leaves the
			// resource text in place.
			agreementStr = resultStr.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		description.setText(Html.fromHtml(agreementStr));
	}
}
