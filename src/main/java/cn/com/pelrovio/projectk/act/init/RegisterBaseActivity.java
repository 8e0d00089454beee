/*
 * Base for registration screens. When the intent's isDefault extra is true or absent, leaving
 * through the title bar's back button or the hardware back key first shows a confirm dialog. One
 * choice logs in with the um and pw fields and closes the screens; the other just closes them.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.dialog.M_Dialog;

public class RegisterBaseActivity extends BaseActivity {
    /**
     * Credentials passed unchanged to Login_util.login when the user chooses to enter the app;
     * this class only reads them.
     */
    String pw;
    String um;
    String dialogTitle="提示";
    String dialogMessage="你是否要退出当前注册页面?你现在可以选择直接进入应用!";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setLeftButtonListener(R.drawable.pub_back_xml,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getBooleanExtra defaults to true, so screens started without the extra
                        // count as the default flow; when it is false, this back button does
                        // nothing.
                        if (getIntent().getBooleanExtra("isDefault",true)){//是否是默认注册流程
                            final M_Dialog dialog=new M_Dialog(getActivity());
                            dialog.setTitle(dialogTitle);
                            dialog.setMessage(dialogMessage);
                            dialog.setOK(R.string.dialog_register_into_title, new M_Dialog.M_DialogClick() {
                                @Override
                                public void click(Dialog dialog, View v) {
                                    Login_util.getInstance().login(um, pw, "", getActivity(), false);
                                    finish_all(getActivity());
                                }
                            });
                            dialog.setCancel(R.string.dialog_register_item_exit_txt, new M_Dialog.M_DialogClick() {
                                @Override
                                public void click(Dialog dialog, View v) {
                                    // dialog here is the click parameter, which shadows the outer
                                    // M_Dialog.
                                    dialog.dismiss();
                                    finish_all();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after showing the dialog consumes the back key, so the activity stays
        // until the user picks an option; other keys, and back outside the default flow, go to
        // BaseActivity.
        boolean flag=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (getIntent().getBooleanExtra("isDefault", true)) {
              final M_Dialog dialog = new M_Dialog(getActivity());
              dialog.setTitle(dialogTitle);
              dialog.setMessage(dialogMessage);
              dialog.setOK(R.string.dialog_into_index, new M_Dialog.M_DialogClick() {
                  @Override
                  public void click(Dialog dialog, View v) {
                      Login_util.getInstance().login(um, pw, "", getActivity(), false);
                      finish_all(getActivity());
                  }
              });
              dialog.setCancel(R.string.dialog_register_item_exit_txt, new M_Dialog.M_DialogClick() {
                  @Override
                  public void click(Dialog dialog, View v) {
                      dialog.dismiss();
                      finish_all();
                  }
              });
              dialog.show();
          } else {
              flag= super.onKeyDown(keyCode, event);
          }
      } else {
            flag= super.onKeyDown(keyCode, event);
        }
        return flag;
	}

}
