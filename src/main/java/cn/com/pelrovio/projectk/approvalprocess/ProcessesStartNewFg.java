/*
 * A fragment with the entry buttons for starting a new approval: one opens the host's sliding
 * menu, and the other two open Finance_ProcessListAct with a category extra.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

public class ProcessesStartNewFg extends Fragment implements View.OnClickListener {

    private AQuery mAq;
    private View mainView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root element's layout parameters are not
        // applied from a container.
        mainView = inflater.inflate(R.layout.approvalprocess_start_entrance, null);
        mAq = new AQuery(mainView);
        initWidget();
        return mainView;
    }


    private void initWidget() {
        mAq.id(R.id.to_menu).clicked(this);
        mAq.id(R.id.processest_personel).clicked(this);
        mAq.id(R.id.processest_finance).clicked(this);
    }


    /**
     * Chooses the action by clicked view id; ids not wired in initWidget fall through to the empty
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast needs the host activity to be a BaseFragActivity; any other host throws
            // ClassCastException on this tap.
            case R.id.to_menu:
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
                break;
            case R.id.processest_personel:
                Intent pintent = new Intent(getActivity(), Finance_ProcessListAct.class);
                pintent.putExtra(Finance_ProcessListAct.PROCESSNAME, Finance_ProcessListAct.PROCESS_PERSONEL);
                startActivity(pintent);
                break;
            case R.id.processest_finance:
                Intent intent_f = new Intent(getActivity(), Finance_ProcessListAct.class);
                intent_f.putExtra(Finance_ProcessListAct.PROCESSNAME, Finance_ProcessListAct.PROCESS_PERSONEL);
                startActivity(intent_f);
                break;
            default:
                break;
        }
    }


}
