/*
 * Shows a list dialog for picking an asset category and reports the choice through
 * OnTypeSelectCallback. With a type id of 0 it lists the top-level types; with any other id it
 * finds the type with that id and lists its subtypes. The list and the id are stored in the
 * fragment arguments, and onCreateDialog reads them back from there, so the arguments rather than
 * the fields decide what is shown. The callback lives only in a field and is not saved with them.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetType;

import java.util.ArrayList;
import java.util.List;

public class AssetsChooseTypeDialog extends DialogFragment {
    private List<AssetType> mAssetTypes;
    private OnTypeSelectCallback mOnTypeSelectCallback;
    private int mTypeId;

    /**
     * Empty constructor for the framework to recreate the fragment; it sets no arguments.
     */
    public AssetsChooseTypeDialog() {
    }

    public AssetsChooseTypeDialog(List<AssetType> assetTypes, int typeId) {
        this.mAssetTypes = assetTypes;
        this.mTypeId = typeId;
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable value, and the
        // caller's List type is not known.
        args.putSerializable("assetTypes", new ArrayList<AssetType>(assetTypes));
        args.putInt("typeId", typeId);
        setArguments(args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are reloaded from the arguments each time, so a new id takes effect only if
        // the arguments hold it too.
        mAssetTypes = (List<AssetType>) getArguments().getSerializable("assetTypes");
        mTypeId = getArguments().getInt("typeId");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.upload_contact_dialog);

        CharSequence[] items;
        if (mTypeId != 0) {
            AssetType assetType = null;
            for (AssetType type : mAssetTypes) {
                if (type.getType_id() == mTypeId) {
                    assetType = type;
                    break;
                }
            }
            // Labels follow the subtype list order, so the clicked index later matches the subtype
            // index.
            items = new CharSequence[assetType.getSubtypes().size()];
            for (int i = 0;i < assetType.getSubtypes().size();i ++) {
                AssetType.AssetSubType subType = assetType.getSubtypes().get(i);
                items[i] = subType.getName();
            }

        } else {
            items = new CharSequence[mAssetTypes.size()];
            for (int i = 0;i < mAssetTypes.size();i ++) {
                AssetType assetType = mAssetTypes.get(i);
                items[i] = assetType.getName();
            }
        }



        // A list-item dialog is dismissed on click, so each opening gives at most one callback.
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                       try {
                           // The 'which' argument contains the index position
                           // of the selected item
                           if (mOnTypeSelectCallback != null) {

                               // The type is looked up again by id, because the click passes only
                               // the index of the row.
                               if (mTypeId != 0) {
                                   AssetType assetType = null;
                                   for(AssetType type : mAssetTypes) {
                                       if (type.getType_id() == mTypeId) {
                                           assetType = type;
                                           break;
                                       }
                                   }
                                    //选择的是小类
                                   AssetType.AssetSubType subType = assetType.getSubtypes().get(which);
                                   mOnTypeSelectCallback.onSubTypeCalllback(subType.getSubtype_id(),subType.getName());
                               } else {
                                   //选择是大类
                                   AssetType assetType = mAssetTypes.get(which);
                                   // A parent choice also reports its first subtype as the
                                   // default; a type with an empty subtype list throws here and
                                   // ends in the toast below.
                                   AssetType.AssetSubType subType =  assetType.getSubtypes().get(0);
                                   mOnTypeSelectCallback.onParentTypeCallback(assetType.getType_id(),subType.getSubtype_id(),assetType.getName(),subType.getName());
                               }
                           }
                       }catch (IndexOutOfBoundsException e){
                           // An out-of-range index in either branch lands here: the trace is
                           // printed, the user is asked to choose again, and no callback is made.
                           e.printStackTrace();
                           Toast.makeText(getActivity(),"此分类数据错误,请重新选择",Toast.LENGTH_LONG).show();
                       }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        return dialog;
    }

    public OnTypeSelectCallback getOnTypeSelectCallback() {
        return mOnTypeSelectCallback;
    }

    public void setOnTypeSelectCallback(OnTypeSelectCallback mOnTypeSelectCallback) {
        this.mOnTypeSelectCallback = mOnTypeSelectCallback;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        this.mTypeId = typeId;
        // Also written to the arguments, because onCreateDialog takes the id from there and would
        // otherwise bring back the old one.
        getArguments().putInt("typeId", typeId);
    }


   public   interface OnTypeSelectCallback{
        /**
         * typeId and subTypeId are the chosen parent and its first subtype; typeName and
         * subTypeName are their names.
         */
        void onParentTypeCallback(int typeId, int subTypeId, String typeName, String subTypeName);
        void onSubTypeCalllback(int subTypeId, String subTypeName);
   }
}
