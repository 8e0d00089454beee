/*
 * Shows a document by loading its URL into a WebView and, when the launching intent's "file_read"
 * extra is 1, opens a local copy in an external PDF viewer instead. onCreate reads "url" and
 * "file_read" from the extras, starts the WebView load, then looks in a cache directory on
 * external storage for a copy named by hashing the URL's last path segment. If the copy exists it
 * is opened at once. Otherwise a download listener on the WebView fetches the file with AQuery
 * into that same path and opens it when the request returns 200. If a viewer cannot be started,
 * either path falls back to Popup_dialog.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.io.File;

public class ShowPDF extends BaseActivity {
	public static final String google_url = "https://docs.google.com/viewer";
	public static final String type = "application/pdf";
	/**
	 * Cache directory for downloaded documents, built once from the external storage root. It ends
	 * with a separator.
	 */
	public static final String file_Location = Environment.getExternalStorageDirectory()+"/projectK/file/";
	private String PDFUrl;
	private WebView webView;
	private AQuery aq;
	/**
	 * Cache target for the current document. It is set in onCreate before the download listener is
	 * installed, and the callback reads it back through ShowPDF.this.file.
	 */
	File file;
	/**
	 * A value of 1 turns on the local-copy path in onCreate. Any other value leaves only the
	 * WebView display, including 0, which getInt returns when the extra is absent.
	 */
	private int file_read=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.showpdf);
		super.onCreate(savedInstanceState);

		webView=(ProgressWebView) findViewById(R.id.webview);
		aq=new AQuery(this);
		Intent intent_url=getIntent();
		if(intent_url!=null){
			PDFUrl=intent_url.getExtras().getString("url");
			file_read=intent_url.getExtras().getInt("file_read");
		}
		((TextView)findViewById(R.id.title_text)).setTextSize(16);
		setTitle(R.string.document_detail);
		
        webView.getSettings().setJavaScriptEnabled(true);
        // The page load is requested before the cache check, so it has already started even when a
        // cached copy is opened and the activity finishes.
        webView.loadUrl(PDFUrl);

    	if(file_read==1){
        	// Takes the text after the last slash, so ".../docs/report.pdf" gives "report.pdf".
        	// With no slash, lastIndexOf returns -1 and the whole URL is used.
        	String fileName = PDFUrl.substring(PDFUrl.lastIndexOf("/") + 1);

			File file_dir=new File(file_Location);
			if(!file_dir.exists()){
				// mkdirs also creates any missing parent directories.
				file_dir.mkdirs();
			}
			// local copy is cached under the MD5 of the file name
			file=new File(file_dir,Basic_Util.getInstance().MD5_Encryption(fileName));

        	// isFile() is false both when no copy exists and when the path is a directory, and
        	// either case takes the download route.
        	if(file.isFile()){
            	try{
            		Intent intent = new Intent(Intent.ACTION_VIEW);
            		Uri uri = Uri.fromFile(file);
            		intent.addCategory(Intent.CATEGORY_DEFAULT);
            		// The viewer is started in its own task, and finish() then closes this screen
            		// once startActivity has returned.
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   		
            		intent.setDataAndType(uri, "application/pdf");
            		startActivity(intent);	
            		finish();
            	}catch (Exception e){
            		// Any exception while starting the viewer, such as ActivityNotFoundException
            		// when no app handles application/pdf, leads to the install prompt below.
            		Log.getStackTraceString(e);
            		Popup_dialog();
            	}
        	}else{
            	// Installed only when no cached copy exists. The WebView calls this when the page
            	// it loaded triggers a download, so the fetch URL comes from the WebView rather
            	// than directly from PDFUrl.
            	webView.setDownloadListener(new DownloadListener() {
	            	 public void onDownloadStart(String url, String userAgent,
	            	    String contentDisposition, String mimetype,
	            	    long contentLength)
	            	 {	            	   
	            		// URLs that are null or not http/https are ignored without any message,
	            		// and the WebView stays as it is.
	            		if (url == null || (!url.startsWith("http://") && !url.startsWith("https://")))
	            	        {
	            	        }else{
	            	    		  ProgressBar_util.startProgressDialog(getActivity(), getString(R.string.loading));
	            	    		  // The download is written to the cache path, so a later launch
	            	    		  // for a URL with the same file name finds it at the isFile check
	            	    		  // and skips the download.
	            	    		  aq.download(url, file, new AjaxCallback<File>(){
	            	    				@Override
	            	    				 public void callback(String url, File file,AjaxStatus status) {
	            	    					// On any status other than 200, or a null file, the
	            	    					// progress dialog is closed and a short message is shown.
	            	    					if(status.getCode()!=200 || file==null){
	            	    						ProgressBar_util.stopProgressDialog();
	            	    						Toast.makeText(ShowPDF.this, "Download failed", Toast.LENGTH_LONG).show();
	            	    					}
	            	    					// The two tests are mutually exclusive, and both
	            	    					// branches stop the progress dialog started above.
	            	    					if(status.getCode()==200 && file!=null){
	            	    						ProgressBar_util.stopProgressDialog();
	            	    						try{
		            	    					
			          	            	    		Intent intent = new Intent(Intent.ACTION_VIEW);
			          	            	    		// Reads the activity's field, which the callback's
			          	            	    		// file parameter shadows inside this method.
			          	            	    		Uri uri = Uri.fromFile(ShowPDF.this.file);
			          	            	    		intent.addCategory(Intent.CATEGORY_DEFAULT);
			          	            	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   		
			          	            	    		intent.setDataAndType(uri, "application/pdf");
			          	            	    		startActivity(intent);	
			          	            	    		finish();
		          	            	    	}catch (Exception e){
		          	            	    		Log.getStackTraceString(e);
		          	            	    		Popup_dialog();
		          	            	    	}	
	            	    						
	            	    					}
	            	    				 }   	    			
	            	    		  });
	            	        }
	            	 }   	
            	});
        	}
    	}
	}
	
	/**
	 * @param mapView
	 *            WebView to load into
	 * @param PDFUrl
	 *            PDF URL
	 */
	public void openPDF(WebView mapView, String PDFUrl) {
		try {
			// Turns on JavaScript in the given WebView, then loads the URL into it.
			mapView.getSettings().setJavaScriptEnabled(true);
	        mapView.loadUrl(PDFUrl);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG)
					.show();
			e.getMessage();
		}
	}
	
	/**
	 * Offers two choices after a viewer could not be started. Cancel closes the activity; the
	 * other button opens a fixed web address with ACTION_VIEW and then also closes the activity.
	 * Either way, the activity ends once a button is pressed.
	 */
	private void Popup_dialog(){
    	AlertDialog dialog = new AlertDialog.Builder(ShowPDF.this).create();
        dialog.setTitle(getResources().getString(R.string.prompt));
        dialog.setMessage(getResources().getString(R.string.donotopenfile));
        dialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { 
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
            	ShowPDF.this.finish();
            }  
        });         
        dialog.setButton2(getResources().getString(R.string.gotodownload), new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
                Uri uri = Uri.parse("https://down.appvendor.example/pak/app/pdfreader.apk");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
                ShowPDF.this.finish();
            }  
        });  
        dialog.show();  
    }
}
