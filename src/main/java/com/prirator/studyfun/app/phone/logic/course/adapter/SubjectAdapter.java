/*
 * Binds answer-snapshot records to rows that show the question picture, a coloured line comparing
 * the correct answer with the user's, and a right/wrong icon. Pictures come from the file service
 * by the record's type0 image id with type=2 and are cached through LocalTransFormation. getAnswer
 * decodes answers by passing each comma-separated part through FusionField.decodeAnswer. isJoin
 * controls the icon and the unanswered text, and setList must run first because source starts
 * null.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.entity.LocalTransFormation;
import com.prirator.studyfun.app.phone.logic.course.model.PicInfo;
import com.prirator.support.app.App;
import com.prirator.support.util.Utils;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter {
    /**
     * isJoin is read during each bind, so rows already drawn keep the old value until they are
     * bound again.
     */
    public boolean isJoin = true;

    private static final String TAG = "SubjectAdapter";

    private Context context;
    private ArrayList<TeachingSnapshotRecordResult.Item> source;
    /**
     * holder and item are overwritten on each getView call and describe only the last row bound.
     */
    private ViewHolder holder;
    private TeachingSnapshotRecordResult.Item item;
    
    public ListView lv;
    
    PicInfo picInfo;
    
    public SubjectAdapter(Context mContext){
        this.context = mContext;
    }
    
    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = source.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_subject, null);
            holder = new ViewHolder();
            holder.iv = ((ImageView) convertView.findViewById(R.id.iv_subject_pic));
            // Sizing happens only when a row is first inflated. Width is the screen width minus
            // 8dp on each side, and height divides before multiplying, so a width of 1064 gives
            // 354 * 2 = 708 rather than 709.
            int width = App.current().getScreenWidth()
                    - Utils.dip2px(8) * 2;
            int height = width / 3 * 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            holder.iv.setLayoutParams(params);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_subject_text);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_subject_right_wrong);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        // Rows without a type0 image skip loading; a recycled view drops its last request and
        // shows the default picture.
        if (item.getImages() != null && item.getImages().getType0() != null) {
            // For a type0 id of "7" this builds downPath +
            // "/services/files/7?token=<token>&type=2", and the next line adds "&itemId=7.jpg".
            String url = DownloadConstant.NetWorkConstant.downPath + "/services/files/"
                    + item.getImages().getType0() + "?token="
                    + Account.current.getUser().getToken() + "&type=2";
            url += "&itemId=" + item.getImages().getType0() + ".jpg";
            App.current()
                    .getPicasso()
                    .load(url)
                    .placeholder(R.drawable.bg_default_pic)
                    .transform(
                            new LocalTransFormation(item.getImages().getType0() + ".jpg"))
                    .into(holder.iv);
        } else {
            App.current().getPicasso().cancelRequest(holder.iv);
            holder.iv.setImageResource(R.drawable.bg_default_pic);
        }
        // A result of "1" picks green; any other value, null included, picks pink, since equals is
        // called on the literal.
        String color;
        if ("1".equals(item.getResult())) {
            color = "<font color=#4cbd71>";
        } else {
            color = "<font color=#ee6e83>";
        }
        String correctAnswer = getAnswer(item.getCorrectAnswer());
        String userAnswer = getAnswer(item.getUserAnswer());
        // getAnswer never returns null. The text "null" only appears when the answer string held a
        // single element that decodeAnswer turned into "null". That case is shown as all correct.
        if ("null".equals(correctAnswer)) {
            // The all-correct case forces green whatever the result says.
            color = "<font color=#4cbd71>";
            holder.tv.setText(Html.fromHtml(color
                    + context.getString(R.string.all_correct)
                    + "</font>"));
        } else if ("null".equals(userAnswer)) {
            // An undecoded user answer is shown as the unChoice text in pink, but only when isJoin
            // is true; otherwise the row shows just the correct answer.
            color = "<font color=#ee6e83>";
            userAnswer = context.getString(R.string.unChoice);
            if (isJoin)
            	holder.tv
            	.setText(Html.fromHtml("<font color=#999999>"
            			+ context.getString(R.string.correct_answer)
            			+ "</font> <font color=#4cbd71>"
            			+ correctAnswer
            			+ "</font> "
            			+ color
            			+ userAnswer
            			+ "</font>"));
            else
            	holder.tv
                .setText(Html.fromHtml("<font color=#999999>"
                        + context.getString(R.string.correct_answer)
                        + "</font> <font color=#4cbd71>"
                        + correctAnswer
                        + "</font> "
                        ));
        } else {
            // In this case the grey user-answer label and the user's answer appear whether isJoin
            // is true or not.
            holder.tv
                    .setText(Html.fromHtml("<font color=#999999>"
                            + context.getString(R.string.correct_answer)
                            + "</font> <font color=#4cbd71>"
                            + correctAnswer
                            + "</font> <font color=#999999>"
                            + context.getString(R.string.user_answer)
                            + "</font>" + color + userAnswer + "</font>"));
        }

        // The icon background is set only for "0" or "1"; any other result leaves whatever a
        // recycled row last set.
        if ("0".equals(item.getResult())) {
            holder.iv_icon.setBackgroundResource(R.drawable.bg_wrong);
        } else if ("1".equals(item.getResult())) {
            holder.iv_icon.setBackgroundResource(R.drawable.bg_right);
        }
        // Visibility is set on every bind, so a recycled row never keeps the previous setting.
        if (isJoin) {
            holder.iv_icon.setVisibility(View.VISIBLE);
        } else {
            holder.iv_icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setList(ArrayList<TeachingSnapshotRecordResult.Item> value){
        this.source = value;
    }
    class ViewHolder {
        ImageView iv;
        TextView tv;
        ImageView iv_icon;
    }

    /**
     * Splits on commas, decodes each part with FusionField.decodeAnswer, and joins them again
     * with commas; a null answer gives the empty string. For example "a,b" gives decode("a") + ","
     * + decode("b").
     */
    public String getAnswer(String answer) {
        StringBuffer final_answer = new StringBuffer();
        if (answer != null) {
            // split drops trailing empty parts, so "a,b," decodes like "a,b", and "" yields one
            // empty part that is passed to decodeAnswer.
            String[] arr = answer.split(",");
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    final_answer.append(FusionField.decodeAnswer(arr[i]));
                    // A comma goes only between parts, never after the last one.
                    if (i < arr.length - 1) {
                        final_answer.append(",");
                    }
                }
            }
        }
        return final_answer.toString();
    }
}
