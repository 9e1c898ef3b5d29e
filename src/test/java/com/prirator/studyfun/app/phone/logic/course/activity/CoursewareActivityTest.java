/*
 * Checks the courseware screen: files grouped by kind with counts, names and sizes; a page list
 * for slides and a pager for its pages and for pictures; a not-supported dialog for audio, video
 * and Flash; the page list's retry block; and LocalDownloader's use of saved picture copies. The
 * helpers groups, item and tap reach into the ScrollView of group views and each group's GridView,
 * and tap returns whatever activity next finds the tap started.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.course.CourseScreens;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.entity.LocalDownloader;
import com.prirator.studyfun.app.phone.logic.course.model.CourseCategory;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoursewareActivityTest extends CourseScreens {

    @Test
    public void coursewareGroupedByKindOpensPagesPicturesAndMediaNotice() throws Exception {
        CoursewareActivity ware = tapCard(openCourse(timelineCourse()), "课件");
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < groups(ware).getChildCount(); i++) {
            // The first two texts of a group are its kind label and file count; item adds the
            // first file's name and size.
            shown.addAll(texts(groups(ware).getChildAt(i)).subList(0, 2));
            shown.addAll(texts(item(ware, i)));
        }
        assertEquals(Arrays.asList("PPT", "1", "静夜思.ppt", "1M", "Word文档", "1", "静夜思练习.docx", "20kb",
                "图片", "1", "板书.jpg", "64kb", "音频", "1", "语文朗读.mp3", "3M", "视频", "1", "静夜思微课.mp4", "10M",
                "PDF", "1", "静夜思讲义.pdf", "512kb"), shown);

        // Tapping the slides group opens a page list titled with the file name, with three pages.
        ShowFileActivity ppt = tap(ware, 0);
        assertEquals("静夜思.ppt", ((TextView) ppt.findViewById(R.id.tv_title_name)).getText().toString());
        ListView pages = (ListView) ppt.findViewById(R.id.lv_show_file);
        assertEquals(3, pages.getCount());
        // Tapping the second page opens a pager that starts at page 2 of 3.
        pages.performItemClick(null, 1, 1);
        ShowImageActivity pager = next(ppt);
        assertEquals("2/3", text(pager, R.id.tv_page));
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.tv_page));
        // The progress bar hides once the page image has loaded.
        assertTrue(Screen.waitFor(5000, () -> !pager.findViewById(R.id.pb_bar).isShown()));

        // A picture opens the pager directly, as page 1 of 1.
        ShowImageActivity picture = tap(ware, 2);
        assertEquals("1/1", text(picture, R.id.tv_page));
        // The audio and video groups start no screen and show a not-supported dialog instead; each
        // dialog is dismissed before the next tap.
        for (int kind : new int[]{3, 4}) {
            assertNull(tap(ware, kind));
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("手机端暂不支持打开此类文件"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void unknownKindIsLeftOutAndFlashShowsTheNotice() throws Exception {
        CourseWares<CourseCategory> list = new CourseWares<CourseCategory>();
        // Kinds 6, -1 and 5 are given out of order, each with one file of 1536 bytes.
        for (int kind : new int[]{6, -1, 5}) {
            CourseCategory category = new CourseCategory();
            category.setCategory(kind);
            CourseWareItem item = new CourseWareItem();
            item.setResourceFileName("f" + kind);
            item.setResourceSize("1536");
            category.getItems().add(item);
            list.getCategory().add(category);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursewareActivity.class).putExtra("list", list);
        CoursewareActivity ware = Robolectric.buildActivity(CoursewareActivity.class, intent).setup().get();
        // Kind -1 is left out and the groups come in kind order, PDF before Flash. A size of 1536
        // bytes, 1.5 KB, shows as "1kb".
        assertEquals(Arrays.asList("返回", "课件", "PDF", "1", "f5", "1kb", "Flash", "1", "f6", "1kb"),
                texts(ware.getWindow().getDecorView()));
        // Opening the screen records the display height in FusionField.window_height.
        assertEquals(ware.getResources().getDisplayMetrics().heightPixels, FusionField.window_height);
        // Group 1 is now Flash: it starts nothing and shows the notice dialog.
        assertNull(tap(ware, 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesThatFailToLoadShowTheRetryBlockThatReloads() throws Exception {
        timelineCourse();
        // Builds the page list for id ts001-2 while requests fail, and waits for its error block.
        ShowFileActivity ppt = openOffline(new Intent(RuntimeEnvironment.getApplication(), ShowFileActivity.class)
                .putExtra("id", "ts001-2").putExtra("fileType", "file"));
        assertTrue(ppt.findViewById(R.id.network_wrong).isShown());
        // Tapping the error block reloads with the server reachable again, which must show the
        // list with three pages.
        ppt.findViewById(R.id.network_wrong).performClick();
        ListView pages = (ListView) ppt.findViewById(R.id.lv_show_file);
        assertTrue(Screen.waitFor(10000, () -> pages.isShown() && pages.getCount() == 3));
    }

    @Test
    public void picturesWithoutASavedCopyComeFromTheServerAndSavedCopiesFreeTheirFile() throws Exception {
        timelineCourse();
        // External storage must be mounted for the saved-copy folder to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalDownloader downloader = new LocalDownloader(RuntimeEnvironment.getApplication());
        // The URL is built from the download base path, the file path, the logged-in user's token
        // and a type.
        String url = DownloadConstant.NetWorkConstant.downPath + "/services/files/page1?token="
                + Account.current.getUser().getToken() + "&type=1";
        // Without a saved copy, the file is loaded from the server.
        assertNotNull(downloader.load(Uri.parse(url), false).getInputStream());
        // Puts a saved copy into the app's pic folder under the name given by the itemId parameter
        // below.
        Files.copy(new File("stubs/data/files/page1.png").toPath(), new File(RuntimeEnvironment.getApplication()
                .getExternalFilesDir("pic"), "page1.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Counts the process's open file descriptors, which this Linux-only path lists, before
        // twenty loads of the saved copy.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertNotNull(downloader.load(Uri.parse(url + "&itemId=page1.jpg"), false).getBitmap());
        }
        // Fewer than ten new descriptors after twenty loads means each load lets go of its file.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    /**
     * The LinearLayout inside the ScrollView, holding one view per kind group.
     */
    private static LinearLayout groups(CoursewareActivity ware) {
        return (LinearLayout) ((ScrollView) ware.findViewById(R.id.sv_container)).getChildAt(0);
    }

    /**
     * Builds the view of a group's first file through its grid's adapter.
     */
    private static View item(CoursewareActivity ware, int group) {
        GridView grid = (GridView) groups(ware).getChildAt(group).findViewById(R.id.gv_detail);
        return grid.getAdapter().getView(0, null, grid);
    }

    /** Taps the first file of a group; returns the screen it opened, or null. */
    private static <T extends android.app.Activity> T tap(CoursewareActivity ware, int group) throws Exception {
        GridView grid = (GridView) groups(ware).getChildAt(group).findViewById(R.id.gv_detail);
        grid.performItemClick(null, 0, 0);
        return next(ware);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
