/*
 * Checks the class-work screens reached from a course: the exercise list with class and own
 * correct rates, the detail screen with its per-question answers and its all/wrong filter, rates
 * given as fractions, the retry block after a failed load, and the decoding of answer key codes.
 * Tests that need a session call timelineCourse first. Screens are reached either by tapping as a
 * user would, through tapCard and next, or by building the activity straight from an intent with
 * prepared extras.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.CourseScreens;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.adapter.SubjectAdapter;
import com.prirator.studyfun.app.phone.logic.course.model.ClassWorkItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassWorkActivityTest extends CourseScreens {

    @Test
    public void classWorkListAndAnswersOfJoinedAndUnjoinedWork() throws Exception {
        // tapCard returns the activity that the class-work card started, typed through its generic
        // result.
        ClassWorkActivity work = tapCard(openCourse(timelineCourse()), "课堂练习");
        ListView list = (ListView) work.findViewById(R.id.lv_container);
        // A joined exercise shows its name, the class average rate, then a label and the user's
        // own rate.
        assertEquals(Arrays.asList("静夜思随堂练习", "班级平均正确率75%", "我的正确率：", "67%"), row(list, 0));
        // An exercise the user did not join shows a not-joined label in place of its own rate.
        assertEquals(Arrays.asList("静夜思课后小测", "班级平均正确率60%", "未参与"), row(list, 1));

        // Only the position matters here, so the view is null and the id 0.
        list.performItemClick(null, 0, 0);
        ClassWorkDetailsActivity joined = next(work);
        // The first nine texts of the window are the back button, the title twice, the count of
        // right answers out of all, the two rates, and the all and wrong filter buttons.
        assertEquals(Arrays.asList("返回", "静夜思随堂练习", "静夜思随堂练习", "答对2题/共3题", "班级平均正确率75%", "我的正确率：",
                "67%", "全部", "错题"), texts(joined.getWindow().getDecorView()).subList(0, 9));
        ListView questions = (ListView) joined.findViewById(R.id.lv_subject);
        // Each question row shows the correct answer and the user's answer; row 2 has several
        // answers joined by commas.
        assertEquals(Arrays.asList("正确答案： A 你的答案：A"), row(questions, 0));
        assertEquals(Arrays.asList("正确答案： 3,5 你的答案：3,5"), row(questions, 2));
        // mark gives the resource id that the row's right/wrong mark was drawn from.
        assertEquals(R.drawable.bg_right, mark(questions, 0));
        // The wrong filter keeps the one wrongly answered question, so row 0 becomes that
        // question, with the wrong mark.
        joined.findViewById(R.id.bt_choice_wrong).performClick();
        assertEquals(1, questions.getAdapter().getCount());
        assertEquals(Arrays.asList("正确答案： √ 你的答案：X"), row(questions, 0));
        assertEquals(R.drawable.bg_wrong, mark(questions, 0));
        joined.findViewById(R.id.bt_choice_all).performClick();
        assertEquals(3, questions.getAdapter().getCount());

        list.performItemClick(null, 1, 0);
        ClassWorkDetailsActivity unjoined = next(work);
        // An unjoined exercise shows only the total count, the not-joined label and the all button
        // among its first texts.
        assertEquals(Arrays.asList("返回", "静夜思课后小测", "静夜思课后小测", "共1题", "未参与", "全部"),
                texts(unjoined.getWindow().getDecorView()).subList(0, 6));
        questions = (ListView) unjoined.findViewById(R.id.lv_subject);
        // With no answer from the user, the row ends after the correct answer and a space.
        assertEquals(Arrays.asList("正确答案： B "), row(questions, 0));
        assertEquals(View.GONE, questions.getAdapter().getView(0, null, questions)
                .findViewById(R.id.iv_subject_right_wrong).getVisibility());
        // The wrong filter button is hidden when there is nothing answered to filter.
        assertFalse(unjoined.findViewById(R.id.bt_choice_wrong).isShown());
    }

    @Test
    public void ratesInHundredthsShowTheirWholePercent() throws Exception {
        // Called only to log in; the course it returns is not used.
        timelineCourse();
        ClassWorkItem item = new ClassWorkItem();
        item.setResourceFileName("小测");
        // Rates arrive as fractions: "0.29" and "0.57" must show as the whole percents 29% and 57%
        // in both the list and the details.
        item.setAvgRate("0.29");
        item.setSelfRate("0.57");
        item.setJoin(true);
        // This record id is what the details screen requests when the item is tapped.
        item.setTeachingSnapshotRecordId("ts001-8");
        CourseWares<ClassWorkItem> works = new CourseWares<ClassWorkItem>();
        works.getCategory().add(item);
        // The list goes in under the "list" extra, where ClassWorkActivity reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassWorkActivity.class).putExtra("list", works);
        ClassWorkActivity work = Robolectric.buildActivity(ClassWorkActivity.class, intent).setup().get();
        ListView list = (ListView) work.findViewById(R.id.lv_container);
        assertEquals(Arrays.asList("小测", "班级平均正确率29%", "我的正确率：", "57%"), row(list, 0));
        list.performItemClick(null, 0, 0);
        // Elements 4 to 6 skip the back button, the title twice and the count line.
        assertEquals(Arrays.asList("班级平均正确率29%", "我的正确率：", "57%"),
                texts(((ClassWorkDetailsActivity) next(work)).getWindow().getDecorView()).subList(4, 7));
    }

    @Test
    public void allButtonAfterAFailedLoadKeepsTheRetryBlock() throws Exception {
        timelineCourse();
        // Builds the details screen for record ts001-8 while requests fail, and waits until its
        // error block shows.
        ClassWorkDetailsActivity details = openOffline(new Intent(RuntimeEnvironment.getApplication(),
                ClassWorkDetailsActivity.class).putExtra("id", "ts001-8"));
        assertTrue(details.findViewById(R.id.network_wrong).isShown());
        // Tapping "all" after a failed load must leave the retry block in place.
        details.findViewById(R.id.bt_choice_all).performClick();
        assertTrue(details.findViewById(R.id.network_wrong).isShown());
    }

    @Test
    public void answerKeyCodesDecode() {
        // codes[i] must decode to shown[i]: by these pairs, 301 and 309 give 1 and 9, 310 gives 0,
        // and 345 and 370 give A and Z.
        String[] codes = {"301", "309", "310", "311", "312", "345", "370", "371", "372", "373"};
        String[] shown = {"1", "9", "0", "√", "X", "A", "Z", "delete", "enter", "space"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(shown[i], FusionField.decodeAnswer(codes[i]));
        }
        // A code outside the table decodes to null.
        assertNull(FusionField.decodeAnswer("300"));
        SubjectAdapter adapter = new SubjectAdapter(null);
        // getAnswer decodes each comma-separated code and joins the results with commas: "345,303"
        // becomes "A,3".
        assertEquals("A,3", adapter.getAnswer("345,303"));
        // An empty string and null give different results: the text "null" and an empty string.
        assertEquals("null", adapter.getAnswer(""));
        assertEquals("", adapter.getAnswer(null));
    }

    /**
     * Builds the row view through the adapter and reads, through Robolectric's shadow, the
     * resource id its mark background was created from.
     */
    private static int mark(ListView questions, int i) {
        View row = questions.getAdapter().getView(i, null, questions);
        return shadowOf(row.findViewById(R.id.iv_subject_right_wrong).getBackground()).getCreatedFromResId();
    }
}
