/*
 * Shows the image paths of one folder in a grid where taps toggle selection, and returns the
 * chosen paths to the caller. The folder arrives as a FileTraversal parcelable under the "data"
 * extra. Its filecontent list feeds ImgsAdapter, which also fills the strip of selected images.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;

public class ImgsActivity extends Activity {

    FileTraversal fileTraversal;
    GridView imgGridView;
    ImgsAdapter imgsAdapter;
    LinearLayout select_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_selector_imgs);
        imgGridView=(GridView) findViewById(R.id.gridView1);
        fileTraversal=getIntent().getExtras().getParcelable("data"); 
        select_layout= (LinearLayout) findViewById(R.id.selected_image_layout);
        imgsAdapter=new ImgsAdapter(this, fileTraversal.filecontent,select_layout);
        imgGridView.setAdapter(imgsAdapter);
        imgGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imgsAdapter.setchoose(position);
            }
        });
    }
    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void tobreak(View view){
        finish();
    }
    /**
     * 发送图片
     */
    public void sendfiles(View view){
        Intent intent=new Intent();
        ArrayList<String> datas=imgsAdapter.getSelectedImgLists();
        // With nothing chosen the activity stays open and only shows a toast; otherwise the paths
        // go back under the same "data" key with RESULT_OK.
        if(datas.size()==0){
            Toast.makeText(ImgsActivity.this, R.string.gl_txt_128, Toast.LENGTH_SHORT).show();
        }else{
            intent.putStringArrayListExtra("data", datas);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
