package com.prirator.studyfun.app.phone.logic.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.course.activity.CourseMainActivity;
import com.prirator.studyfun.util.CommonService;
import com.squareup.okhttp.ConnectionPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the course tests: log in, open a course as the timeline does, read and tap screens. */
public abstract class CourseScreens extends WithServer {

    /** zhangsan's timeline course on 2015-12-07: 语文 静夜思, 王老师, 08:00-08:40 China time. */
    protected static TeachingSnapshotResult.Course timelineCourse() throws Exception {
        // The login answers asynchronously. The one-element array is a flag the lambda can set and
        // the wait can read.
        final boolean[] in = {false};
        CommonService.login("zhangsan", "123456").subscribe(r -> in[0] = true);
        Screen.waitFor(10000, () -> in[0]);
        // The first course on page 1 (page size 10) of that day's snapshot list.
        return Api.call(api -> api.get(Api.ServiceApi.class).getTeachingSnapshotList("1", "10", "2015-12-07"))
                .toBlocking().single().getValue().getList().get(0);
    }

    /** Opens the course screen with the intent the timeline row sends and waits for its cards or its error block. */
    protected static CourseMainActivity openCourse(TeachingSnapshotResult.Course course) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseMainActivity.class).putExtra("item", course);
        CourseMainActivity a = Robolectric.buildActivity(CourseMainActivity.class, intent).setup().get();
        // Either outcome ends the wait, and callers check which one they got. Nothing fails here
        // if neither shows within 20 s.
        Screen.waitFor(20000, () -> cards(a).getChildCount() > 0 || a.findViewById(R.id.network_wrong).isShown());
        return a;
    }

    protected static LinearLayout cards(CourseMainActivity a) {
        // The pull-to-refresh view wraps a ScrollView whose single child is the column of cards.
        ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.sv_scroll)).getRefreshableView();
        return (LinearLayout) sv.getChildAt(0);
    }

    /** Taps the course card of that name and opens the screen it starts (null if none). */
    protected static <T extends Activity> T tapCard(CourseMainActivity a, String name) throws Exception {
        LinearLayout cards = cards(a);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (texts(cards.getChildAt(i)).contains(name)) {
                cards.getChildAt(i).performClick();
                return next(a);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** The activity `from` started, created as the system would; null if it started none. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen is picked
        // up once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Gives the new screen 1.5 s of looper time to load.
        Screen.run(1500);
        return a;
    }

    /** Opens the screen of that intent while the servers can't be reached, and waits for its error block. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openOffline(Intent intent) throws Exception {
        // Binding port 0 and closing the socket leaves a free port with nothing listening, so
        // every proxied connection is refused. Evicting pooled connections keeps open ones from
        // getting around that.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
        ConnectionPool.getDefault().evictAll();
        try {
            T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            Screen.waitFor(10000, () -> a.findViewById(R.id.network_wrong).isShown());
            return a;
        } finally {
            // Restores the proxy even when setup throws, so later tests reach the server again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** The texts of the visible TextViews under v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // An invisible view hides its whole subtree. Empty TextViews add nothing, and texts come
        // out depth-first in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Row i of a list as its adapter builds it, as texts. */
    protected static List<String> row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row instead of filling a recycled
        // one.
        return texts(list.getAdapter().getView(i, null, list));
    }
}
