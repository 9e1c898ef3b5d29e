/*
 * Pages through course-ware items, each page a zoomable image loaded by Picasso from the file
 * service using the item's resource file id and the current user's token. Call setSource before
 * the pager asks for a count, because source starts null. As each bitmap arrives, the
 * transformation writes a copy into a StudyFun folder on external storage and passes the bitmap on
 * unchanged. The callback hides that page's progress bar once loading succeeds.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.prirator.download.constant.DownloadConstant;
import uk.co.senab.photoview.PhotoView;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.support.app.App;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SamplePagerAdapter extends PagerAdapter {
	
	private ArrayList<CourseWareItem> source;
	private Context context;
	private String fileidtest="test";
	
	public SamplePagerAdapter(Context context) {
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return source.size();
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		String fileid=source.get(position).getResourceFileId();
		// For file id "42" this gives downPath + "/services/files/42?token=<token>&type=1".
		String url=DownloadConstant.NetWorkConstant.downPath + "/services/files/"+fileid+"?token="+Account.current.getUser().getToken()+"&type=1";
		View view=LayoutInflater.from(context).inflate(R.layout.item_course_showimage, null);
		PhotoView photoView = ((PhotoView)view.findViewById(R.id.miv_iv));
		final ProgressBar pb_bar=(ProgressBar) view.findViewById(R.id.pb_bar);
		// The itemId suffix repeats the file id with ".jpg", the same name the transformation
		// saves the copy under.
		url+="&itemId="+fileid+".jpg";
		App.current().getPicasso().load(url)
				.placeholder(R.drawable.bg_default_pic)
				.transform(new LocalTransformation(fileid+".jpg"))
				.into(photoView, new LocalCallback(pb_bar));
		// The page fills the container, and the returned view is the key object: isViewFromObject
		// compares it by identity and destroyItem removes it.
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public ArrayList<CourseWareItem> getSource() {
		return source;
	}

	public void setSource(ArrayList<CourseWareItem> source) {
		this.source = source;
	}

	//图片转换
	class LocalTransformation implements Transformation{
		public String filename;
		public LocalTransformation(String filename){
			this.filename=filename;
		}
		
		@Override
		public Bitmap transform(Bitmap bitmap) {
			// The folder is created only if missing, and mkdir makes just that one level.
			File m_file = new File(Environment.getExternalStorageDirectory()
					.getPath()+"/StudyFun");  
			if (!m_file.exists()) {
				m_file.mkdir();
			}
			File myCaptureFile = null;
			FileOutputStream m_out = null;
			try {
				myCaptureFile = new File(Environment.getExternalStorageDirectory()
						.getPath()+"/StudyFun", filename);
				m_out = new FileOutputStream(myCaptureFile);
				try {
					// The name ends in .jpg but the bytes are PNG, and for PNG the quality
					// argument of 90 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, m_out);
					m_out.flush();
				} finally {
					// Closing in finally shuts the stream even if compress or flush throws. Any
					// IOException is printed and the original bitmap is still returned.
					m_out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;	
		}
		
		@Override
		public String key() {
			return null;
		}
	}
	
	class LocalCallback implements Callback{
		private ProgressBar bar;
		
		public LocalCallback(ProgressBar bar){
			this.bar=bar;
		}

		/**
		 * Nothing happens on failure, so the progress bar stays visible.
		 */
		@Override
		public void onError() {
		}
		
		@Override
		public void onSuccess() {
			bar.setVisibility(View.GONE);
		}
		
	}
	

}
