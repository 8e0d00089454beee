/*
 * Backs the image selector grid: each path becomes an ImageBean with a selection flag, and each
 * cell shows a thumbnail with a checked or unchecked box. setchoose toggles one item while
 * respecting ImgSelectorActivity.maxCanSelectNum, then rebuilds the strip of selected images and
 * the count label from scratch. Thumbnails in that strip can be tapped to unselect them.
 * getSelectedImgLists gathers the flagged paths for the activity to return.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class ImgsAdapter extends BaseAdapter {
    List<ImageBean> imageData = new ArrayList<ImageBean>();
    Activity context;
    LinearLayout selectLay;
    int ScreenWidth;
    /**
     * Number of selected beans, recomputed in setchoose and lowered by strip taps; it gates the
     * selection limit.
     */
    private int selectednumber;
    public ImgsAdapter(Activity context, List<String> data,LinearLayout selectLay) {
        this.context = context;
        this.selectLay=selectLay;
        for (String str : data) {
            ImageBean bean = new ImageBean();
            bean.path = str;
            imageData.add(bean);
        }
        DisplayMetrics dm = new DisplayMetrics();  
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen width is kept to size thumbnails at about a sixth of it.
        ScreenWidth = dm.widthPixels; 
    }

    @Override
    public int getCount() {
        return imageData.size();
    }

    @Override
    public ImageBean getItem(int position) {
        return imageData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.images_selector_imgsitem, null);
        }
        AQuery aq = new AQuery(convertView);
        ImageBean bean = imageData.get(position);
        // AQuery loads the file with memory and file caching, downsampled toward ScreenWidth / 6,
        // with a 1.2 aspect ratio.
        aq.id(R.id.imgselector_img).image(bean.path, true, true, ScreenWidth / 6, 0, null, 0, 1.2f);
        // Recycled cells get their checkbox set again each time, so selection state lives only in
        // the bean.
        if (bean.isSelect) {
            aq.id(R.id.imgselector_checkbox).image(R.drawable.checkbox_p);
        } else {
            aq.id(R.id.imgselector_checkbox).image(R.drawable.checkbox);
        }
        return convertView;
    }

    class ImageBean {
        String path;
        boolean isSelect;
    }

    public void setchoose(int position) {
        // Only new selections are blocked at the limit, and unselecting always goes through; with
        // a limit of 9 and 9 selected, tapping a tenth image shows a toast and changes nothing.
        if (selectednumber>=ImgSelectorActivity.maxCanSelectNum&&!getItem(position).isSelect) {
            Toast.makeText(context, context.getString(R.string.gl_txt_129)+"("+ImgSelectorActivity.maxCanSelectNum+")"+context.getString(R.string.gl_txt_130), Toast.LENGTH_SHORT).show();
        }else{
            getItem(position).isSelect=!getItem(position).isSelect;
            selectLay.removeAllViews();
            // Strip thumbnails are squares 10 pixels smaller than the strip's measured height,
            // with a 10 pixel left gap.
            int height=selectLay.getMeasuredHeight();
            LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(height-10, height-10);
            lParams.leftMargin=10;
            // The count is rebuilt from the flags, so it cannot drift from the beans.
            selectednumber=0;
            AQuery aQuery=new AQuery(selectLay);
            for(int i=0;i<imageData.size();i++){
                ImageBean bean=imageData.get(i);
                if(bean.isSelect){
                    selectednumber++;
                    ImageView mIv = new ImageView(context);
                    mIv.setScaleType(ScaleType.FIT_XY);
                    // The grid index is stored as the tag, so the click handler can still find its
                    // bean after other thumbnails are removed.
                    mIv.setTag(i);
                    mIv.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            int position=(Integer) v.getTag();
                            ImageBean selectItemBean =getItem(position);
                            // Only this thumbnail is removed instead of rebuilding the strip, so
                            // the count and the label are adjusted by hand here.
                            selectItemBean.isSelect = !selectItemBean.isSelect;
                            notifyDataSetChanged();
                            selectLay.removeView(v);
                            selectednumber--;
                            AQuery seltext=new AQuery(context);
                            seltext.id(R.id.txt_selected_num).text(context.getString(R.string.gl_txt_131)+"("+selectednumber+")"+context.getString(R.string.gl_txt_130));
                        }
                    });
                    selectLay.addView(mIv, lParams);
                    aQuery.id(mIv).image(bean.path, true, true, ScreenWidth / 6, 0, null, 0, 0.9f);
                }
            }
            // The label view is looked up in the activity's layout, not in the strip.
            AQuery seltext=new AQuery(context);
            seltext.id(R.id.txt_selected_num).text(context.getString(R.string.gl_txt_131)+"("+selectednumber+")"+context.getString(R.string.gl_txt_130));
            notifyDataSetChanged();
        }
    }
    
    public ArrayList<String> getSelectedImgLists(){
        ArrayList<String> listdatas=new ArrayList<String>();
        // Paths come back in grid order, not in the order they were picked.
        for(ImageBean bean:imageData){
            if(bean.isSelect){
                listdatas.add(bean.path);
            }
        }
        return listdatas;
    }
}
