/*
 * Activity that shows a distance message passed in the "distance" intent extra and closes itself
 * when its single button is tapped.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

public class ConfirmDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocking_confirm_dialog);
		
		TextView txt = (TextView) findViewById(R.id.clocking_confirm_dialog_txt);
		Button btn = (Button) findViewById(R.id.clocking_confirm_dialog_btn);
		
		Bundle extras = getIntent().getExtras();
		// Without extras, or without that key, the layout's own text stays in place.
		if (extras != null) {
			String distance = extras.getString("distance");
			if (distance != null) {
				txt.setText(distance);
			}
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
