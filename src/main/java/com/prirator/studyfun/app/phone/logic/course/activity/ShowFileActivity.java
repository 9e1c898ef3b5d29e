/*
 * Lists the images of either a teaching snapshot record fetched from the server or a projection
 * courseware list passed in by the caller, and opens ShowImageActivity at the tapped position. The
 * intent extra fileType picks the source: "file" reads id and name and loads items through
 * requestData, while any other value reads a serialized CourseWares from "list" and builds entries
 * from its category items. Both paths collect entries in newSource, which ShowFileAdapter
 * displays. The error panel doubles as a retry button that clears the collected entries and
 * requests again.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseInitActivity;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.adapter.ShowFileAdapter;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;
import com.prirator.studyfun.app.phone.logic.course.view.Info;
import com.prirator.support.app.App;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class ShowFileActivity extends BaseInitActivity implements View.OnClickListener{
    //初始化自己布局的控件
    private LinearLayout network_wrong;
    private ImageView iv_network_wrong;
    
    private ListView lv;
    
    private ShowFileAdapter adapter; 
    
    
    private String name;
    
    /**
     * Entries shown by the list; each holds a file id and, for projection, a content type. Entries
     * are only ever appended, so the list must be cleared before a reload.
     */
    private ArrayList<Info> newSource = new ArrayList<Info>();
    private CourseWares<CourseWareItem> courseItems;
    /**
     * Holds the last server result so the retry handler can clear it.
     */
    private ArrayList<TeachingSnapshotRecordResult.Item> value;
    private String id;
    private String fileType;
    
    private Info info;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App app = App.current();
        // FusionField sizes are set before super.onCreate so anything reading them during base
        // setup sees current values.
        FusionField.density = app.getDensity();
        FusionField.window_width = app.getScreenWidth();
        FusionField.window_height = app.getScreenHeight();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_showfile);
        
        findCommonTitleView();
        // Any value other than "file" takes the else branch, so such a caller must supply a "list"
        // extra or the loop below throws NullPointerException.
        fileType = getIntent().getStringExtra("fileType");
        if("file".equals(fileType)){
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
        }else{
            courseItems = (CourseWares<CourseWareItem>) this.getIntent().getSerializableExtra("list");
            name = getString(R.string.projection_name);
            // Each courseware item becomes one Info entry in the same order, e.g. three items give
            // three entries, which keeps list positions aligned with the category list passed on
            // click.
            for(CourseWareItem wareitem: courseItems.getCategory()){
                info = new Info();
                info.id = wareitem.getResourceFileId();
                info.contentType = wareitem.getContentType();
                newSource.add(info);
            }
        }
       
        // initView must run before the adapter is used below, since it creates the adapter and
        // finds the list view.
        initView();
        // Only "projection" binds at once; "file" and any other value go to the server, in which
        // case entries built from a list extra stay in newSource and server entries are appended
        // after them.
        if("projection".equals(fileType)){
            adapter.setList(newSource);
            lv.setAdapter(adapter);
        }else{
            requestData();
        }
        
    }




    /**
     * Wires the title bar and retry panel to onClick, creates the adapter with a reference to its
     * list view, and sets the item click handler that opens the image viewer.
     */
    private void initView() {
        rl_title_back.setOnClickListener(this);
        btn_title_back.setOnClickListener(this);
        tv_title_name.setText(name);
        lv = (ListView)findViewById(R.id.lv_show_file);
        
        adapter = new ShowFileAdapter(this);
        adapter.lv = lv;
        network_wrong = (LinearLayout) findViewById(R.id.network_wrong);
        iv_network_wrong = (ImageView) findViewById(R.id.iv_network_wrong);
        network_wrong.setOnClickListener(this);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // For "file" the viewer gets a fresh list of CourseWareItem objects carrying only
                // the resource ids from newSource; for "projection" it gets the original category
                // list. The tapped position becomes the starting page, e.g. tapping the third row
                // opens page index 2.
                Intent pic_intent = new Intent(ShowFileActivity.this, ShowImageActivity.class);
                if("file".equals(fileType)){
                    ArrayList<CourseWareItem> datas = new ArrayList<CourseWareItem>();
                    for(Info item: newSource){
                        CourseWareItem ware = new CourseWareItem();
                        ware.setResourceFileId(item.id);
                        datas.add(ware);
                        pic_intent.putExtra("list",datas);
                    }
                }else if("projection".equals(fileType)){
                    pic_intent.putExtra("list", courseItems.getCategory());
                }
                
                
                pic_intent.putExtra("currentpage", position);
                startActivity(pic_intent);
            }
            
            
            
        });
    }
    
    
    /**
     * Builds five items with fixed ids, turns each into an Info entry appended to newSource and
     * binds the adapter, with no network call.
     */
    private void requestData2() {
        ArrayList<CourseWareItem> items = new ArrayList<CourseWareItem>();
        CourseWareItem item1 = new CourseWareItem();
        item1.setResourceFileId("pptitem1");
        CourseWareItem item2 = new CourseWareItem();
        item2.setResourceFileId("pptitem2");
        CourseWareItem item3 = new CourseWareItem();
        item3.setResourceFileId("pptitem3");
        CourseWareItem item4 = new CourseWareItem();
        item4.setResourceFileId("pptitem4");
        CourseWareItem item5 = new CourseWareItem();
        item5.setResourceFileId("pptitem5");
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        for(CourseWareItem t: items){
            info = new Info();
            info.id = t.getResourceFileId();
            newSource.add(info);
        }
        adapter.setList(newSource);
        lv.setAdapter(adapter);
    }
    
    /**
     * Fetches snapshot record details for the current id as a background call with a 30-second
     * timeout, and handles the result on the main thread because both callbacks change view
     * visibility.
     */
    private void requestData(){
        Api.callAsync(
                new ApiFunc<ApiRet<ArrayList<TeachingSnapshotRecordResult.Item>>>() {
                    public ApiRet<ArrayList<TeachingSnapshotRecordResult.Item>> call(Api api) {
                        return api.get(Api.ServiceApi.class).getTeachingSnapshotRecordDetails(
                                ShowFileActivity.this.id);
                    }
                }, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ApiAsyncHandler<ApiRet<ArrayList<TeachingSnapshotRecordResult.Item>>>() {
                    @Override
                    public void onSuccessful(
                            ApiRet<ArrayList<TeachingSnapshotRecordResult.Item>> arg0) {
                        // A null or empty result is shown the same way as a failure: the retry
                        // panel replaces the list.
                        if (arg0.getValue()==null||arg0.getValue().size() == 0) {
                            network_wrong.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);
                        }else {
                            network_wrong.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);
                            value = arg0.getValue();
                            for(TeachingSnapshotRecordResult.Item item : value){
                                info = new Info();
                                // Each item's type0 image id becomes the entry id; a result of
                                // four items appends four entries to newSource.
                                info.id = item.getImages().getType0();
                                newSource.add(info);
                            }
                            adapter.setList(newSource);
                            lv.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onException(Throwable arg0) {
                        // Any thrown error, including the timeout, shows the retry panel after the
                        // base handler has run.
                        super.onException(arg0);
                        network_wrong.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 标题返回
        case R.id.rl_title_back:
        case R.id.btn_title_back:
            finish();
            break;
        // 重新加载
        case R.id.network_wrong:
            {
                // Clearing first stops a retry from appending a second copy of the entries to
                // those already in newSource.
                if (newSource != null && newSource.size() != 0) {
                    newSource.clear();
                }
                if (value != null && value.size() != 0) {
                    value.clear();
                }
                // The list is shown again before the request, and the callback then sets the final
                // visibility.
                network_wrong.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                requestData();
            }
            break;
        default:
            break;
        }
    }

}
