/*
 * Backs a list with eight fixed flags, five 0s then three 1s, and chooses one of two row layouts
 * per flag. Each getView call inflates a new row rather than reusing convertView. The inner click
 * listener, once attached to a view, runs two 500 ms animations together: it expands a text view
 * inside its parent and slides the shared container upward.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.animation.ExpandAnimation;

import java.util.ArrayList;

public class ResourceChoiceAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<Integer> source;
	private LinearLayout ll_container;
	
	public ResourceChoiceAdapter(Context mContext,LinearLayout ll_container){
		inflater=LayoutInflater.from(mContext);
		this.ll_container=ll_container;
		// The flags drive getView: 0 selects the first layout, and any other value selects the
		// second.
		source=new ArrayList<Integer>();
		source.add(0);
		source.add(0);
		source.add(0);
		source.add(0);
		source.add(0);
		source.add(1);
		source.add(1);
		source.add(1);
	}
	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		return source.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int flag=source.get(position);
		if(flag==0){
			convertView = inflater.inflate(R.layout.item_course_homersource1, null);			
		}else{
			convertView = inflater.inflate(R.layout.item_course_homersource2, null);			
		}
		return convertView;
	}
	
	/**
	 * Holds the text view to expand and its parent, while the container to slide comes from the
	 * enclosing adapter.
	 */
	class TestClickListener implements View.OnClickListener{
		private TextView test;
		private ViewGroup parent;
		public TestClickListener(TextView test,ViewGroup parent){
			this.test=test;
			this.parent=parent;
		}
		@Override
		public void onClick(View v) {
			ExpandAnimation anim1=new ExpandAnimation(test, parent);
			anim1.setDuration(500);
			test.startAnimation(anim1);
			// Y runs from 0 to -0.1 of the container's own height, so a 400px container ends 40px
			// higher; setFillAfter keeps it at that offset after the animation ends.
			Animation anim2=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
											TranslateAnimation.RELATIVE_TO_SELF, 0, 
											TranslateAnimation.RELATIVE_TO_SELF, 0, 
											TranslateAnimation.RELATIVE_TO_SELF, -0.1f);
			anim2.setDuration(500);
			anim2.setFillAfter(true);
			ll_container.startAnimation(anim2);
		}
	}

}
