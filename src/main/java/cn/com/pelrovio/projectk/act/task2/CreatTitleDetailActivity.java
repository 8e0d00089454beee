/*
 * Lets the user edit a task title and hands it back to the calling screen. onCreate sets the
 * layout, builds the AQuery helper, wires the title field and the confirm button, then prefills
 * the field from the "title" string of the "datas" bundle extra when that bundle exists. On
 * confirm, an empty title only shows a toast and the screen stays open. Any other text is returned
 * under the "title" extra with RESULT_OK, and then the activity finishes.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.InputMethodUtils;

import com.androidquery.AQuery;

public class CreatTitleDetailActivity extends BaseActivity {

    private EditText titleEdt;

    AQuery mAq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.task_new_title_detail_layout);
        super.onCreate(savedInstanceState);
        mAq = new AQuery(getActivity());
        initWidget();
        // Must run after initWidget, which assigns the titleEdt field that this step writes into.
        setContent();

    }

    private void initWidget() {
        titleEdt = mAq.find(R.id.task_title_edit).getEditText();
        // 获取焦点的时候，弹出键盘
        InputMethodUtils.showInputMethod(this, titleEdt);
        setTitle(getString(R.string.edit_title));
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the exact empty string is refused; a title made of spaces passes.
                if (titleEdt.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),
                            getString(R.string.please_fill_task_title),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent();
                    i.putExtra("title", titleEdt.getText().toString());
                    InputMethodUtils.closeInputMethod(CreatTitleDetailActivity.this, titleEdt);
                    setResult(RESULT_OK, i);
                    finish();
                }

            }
        });

    }

    /**
     * 设置初始值
     */
    private void setContent() {
        Bundle bundle = getActivity().getIntent().getBundleExtra("datas");
        if (bundle != null) {
            titleEdt.setText(bundle.getString("title"));
        }

    }

    public void onclick(View v) {

    }

}
