/*
 * Lets the user edit a task's detail text and returns it to the calling screen. It works like the
 * title editor: the field is prefilled from the "detail" string of the "datas" bundle extra. The
 * confirm button returns the text under "detail" with RESULT_OK, hides the keyboard and finishes.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.InputMethodUtils;

import com.androidquery.AQuery;

public class CreateDetailActivity extends BaseActivity {

    private EditText detailEdt;

    AQuery mAq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.task_new_detail_layout);
        super.onCreate(savedInstanceState);
        mAq = new AQuery(getActivity());
        initWidget();
        // Runs after initWidget so detailEdt is already assigned.
        setContent();

    }

    private void initWidget() {
        detailEdt = mAq.find(R.id.task_detail_edit).getEditText();
        setTitle(getString(R.string.edit_detail));
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the title screen there is no empty check, so blank text is returned as
                // "".
                Intent i = new Intent();
                i.putExtra("detail", detailEdt.getText().toString());
                InputMethodUtils.closeInputMethod(CreateDetailActivity.this, detailEdt);
                setResult(RESULT_OK, i);
                finish();

            }
        });

    }

    /**
     * 设置初始值
     */
    private void setContent() {
        Bundle bundle = getActivity().getIntent().getBundleExtra("datas");
        if (bundle != null) {
            detailEdt.setText(bundle.getString("detail"));
        }
    }

    public void onclick(View v) {

    }

}
